package a4;

/** Stand-in for an R8 outline that throws IllegalStateException. */
public final class g_2 {
  private g_2() {}

  public static void n(String message) {
    throw new IllegalStateException(message);
  }
}
