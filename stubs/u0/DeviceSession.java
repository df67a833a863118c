package u0;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for media3's device-id aware playback session: its clock and looper. */
public final class DeviceSession {
  public final Clock clock = new Clock();
  public Looper looper;

  /** Stand-in for media3's Clock: handlers on a looper. */
  public static final class Clock {
    public o0.HandlerRef createHandler(Looper looper, Handler.Callback callback) {
      return new o0.HandlerRef(new Handler(looper, callback));
    }
  }
}
