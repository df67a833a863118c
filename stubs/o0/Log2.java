package o0;

/** Stand-in for media3's Log (w as warn). */
public final class Log2 {
  private Log2() {}

  public static void warn(String tag, String message, Throwable error) {
    android.util.Log.w(tag, message, error);
  }
}
