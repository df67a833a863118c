package transport;

import androidx.media3.exoplayer.source.MediaSource;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for media3's MediaSourceEventListener.EventDispatcher (its listener list is not public
 * there): v holds the registered listeners (k0_2 entries) for a window and period.
 */
public final class l0_2 {
  public final CopyOnWriteArrayList v;
  public final int windowIndex;
  public final MediaSource.MediaPeriodId mediaPeriodId;

  public l0_2(CopyOnWriteArrayList listeners, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    this.v = listeners;
    this.windowIndex = windowIndex;
    this.mediaPeriodId = mediaPeriodId;
  }
}
