package transport;

import androidx.media3.common.Timeline;

/**
 * Stand-in for media3's MediaSource.MediaSourceCaller, over the shrunk MediaSourceBase copy: a is
 * onSourceInfoRefreshed, told the source's new timeline.
 */
public interface f0_2 {
  void a(MediaSourceBase source, Timeline timeline);
}
