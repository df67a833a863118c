package o0;

/** Stand-in for media3's Util.constrainValue (named i). */
public final class n0_2 {
  private n0_2() {}

  public static long i(long value, long min, long max) {
    return Math.max(min, Math.min(value, max));
  }
}
