package o0;

import android.os.Handler;

/** Stand-in for media3's HandlerWrapper. */
public final class HandlerRef {
  public final Handler handler;

  public HandlerRef(Handler handler) {
    this.handler = handler;
  }
}
