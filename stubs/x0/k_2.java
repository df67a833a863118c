package x0;

import android.os.Handler;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

/**
 * Stand-in for media3's DrmSessionEventListener.EventDispatcher.ListenerAndHandler (not public
 * there): the listener and the handler it is called on.
 */
public final class k_2 {
  public final Handler handler;
  public final DrmSessionEventListener listener;

  public k_2(Handler handler, DrmSessionEventListener listener) {
    this.handler = handler;
    this.listener = listener;
  }
}
