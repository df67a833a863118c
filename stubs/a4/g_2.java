package a4;

/**
 * Stand-in for the shrunk class of outlined throws: n is Kotlin's check failure.
 */
public final class g_2 {
  private g_2() {}

  public static void n(String message) {
    throw new IllegalStateException(message);
  }
}
