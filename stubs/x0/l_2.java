package x0;

import androidx.media3.exoplayer.source.MediaSource;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for media3's DrmSessionEventListener.EventDispatcher (its listener list is not public
 * there): listenerAndHandlers holds the registered listeners (k_2 entries) for a window and
 * period.
 */
public final class l_2 {
  public final CopyOnWriteArrayList listenerAndHandlers;
  public final int windowIndex;
  public final MediaSource.MediaPeriodId mediaPeriodId;

  public l_2(CopyOnWriteArrayList listeners, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    this.listenerAndHandlers = listeners;
    this.windowIndex = windowIndex;
    this.mediaPeriodId = mediaPeriodId;
  }
}
