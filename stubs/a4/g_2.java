package a4;

/**
 * Stand-in for a merged datatransport/messaging class: a query kind, and the outlined throws: the
 * IOException (u) and Kotlin's check failure (n).
 */
public class g_2 {
  public final int kind;

  public g_2(int kind) {
    this.kind = kind;
  }

  public static void u(String message) throws java.io.IOException {
    throw new java.io.IOException(message);
  }

  public static void n(String message) {
    throw new IllegalStateException(message);
  }
}
