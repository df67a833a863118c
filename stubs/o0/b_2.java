package o0;

/** Stand-in for media3's Log (c is e). */
public final class b_2 {
  private b_2() {}

  public static void c(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
