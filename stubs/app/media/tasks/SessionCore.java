package app.media.tasks;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for media3-session's MediaSessionImpl, as far as the controllers manager reads it. */
public class SessionCore {
  public Handler appHandler;
  public PlayerProxy player;
  public Object sessionCallback;
  public boolean notificationConnected;
  public boolean released;

  public boolean isReleased() {
    return released;
  }

  public void verifyThread() {
    ca.ValueClamper.checkState(Looper.myLooper() == appHandler.getLooper());
  }

  /** Whether the controller is the media notification's (a key of that name). */
  public static boolean isNotificationController(ControllerInfo controller) {
    return "androidx.media3.session.MediaNotificationManager".equals(controller.remoteKey);
  }
}
