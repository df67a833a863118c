package v0;

import android.media.metrics.PlaybackSession;

/** Stand-in for media3 MediaMetricsListener (its members under other names): the platform session d. */
public class k_2 {
  public PlaybackSession d;
}
