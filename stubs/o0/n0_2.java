package o0;

import androidx.media3.common.util.Util;

/** Stand-in for media3's Util: DEVICE_DEBUG_INFO (a), constrainValue (i). */
public final class n0_2 {
  public static final String a = Util.DEVICE_DEBUG_INFO;

  private n0_2() {}

  public static long i(long value, long min, long max) {
    return Util.constrainValue(value, min, max);
  }
}
