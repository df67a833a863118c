package app.windowinfo;

import android.os.Build;

/**
 * Stand-in for the androidx.window version constant that the shrunk window-size code reads but no
 * longer uses (measureWindowSize): the running API level.
 */
public final class WindowConstants {
  public static final int VALUE = Build.VERSION.SDK_INT;

  private WindowConstants() {}
}
