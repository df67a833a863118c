package o0;

import androidx.media3.common.util.Util;

/** Stand-in for media3 Util under the name the code gives it. */
public final class n0_2 {
  public static final String a = Util.DEVICE_DEBUG_INFO;

  private n0_2() {}
}
