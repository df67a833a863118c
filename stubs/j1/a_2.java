package j1;

/** Stand-in for the IllegalArgumentException outline (l). */
public final class a_2 {
  private a_2() {}

  public static void l(String message) {
    throw new IllegalArgumentException(message);
  }
}
