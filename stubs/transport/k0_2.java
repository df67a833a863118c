package transport;

import android.os.Handler;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

/**
 * Stand-in for media3's MediaSourceEventListener.EventDispatcher.ListenerAndHandler (not public
 * there): the listener and the handler it is called on.
 */
public final class k0_2 {
  public final Handler handler;
  public final MediaSourceEventListener listener;

  public k0_2(Handler handler, MediaSourceEventListener listener) {
    this.handler = handler;
    this.listener = listener;
  }
}
