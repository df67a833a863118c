package o0;

import androidx.media3.common.util.Log;

/** Stand-in for media3's Log under the names the code gives it: d (b), e (c, d), w (j). */
public final class b_2 {
  private b_2() {}

  public static void b(String tag, String message) {
    Log.d(tag, message);
  }

  public static void c(String tag, String message) {
    Log.e(tag, message);
  }

  public static void d(String tag, String message, Throwable error) {
    Log.e(tag, message, error);
  }

  public static void j(String tag, String message, Throwable error) {
    Log.w(tag, message, error);
  }
}
