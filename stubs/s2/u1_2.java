package s2;

import android.content.ComponentName;
import android.content.Intent;

/** Stand-in for media3 MediaSession.ControllerInfo (its constructor is package-private there). */
public class u1_2 {
  public final String packageName;

  public u1_2(String packageName) {
    this.packageName = packageName;
  }

  /** The caller of a media button intent that came with no controller: its sender's package. */
  public static u1_2 c(Intent intent) {
    ComponentName component = intent.getComponent();
    return new u1_2(component != null ? component.getPackageName() : "android.media.session.MediaController");
  }
}
