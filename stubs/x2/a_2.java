package x2;

/** Stand-in for an R8 string-concat outline. */
public final class a_2 {
  private a_2() {}

  public static StringBuilder r(int value, String prefix, String suffix) {
    return new StringBuilder(prefix).append(value).append(suffix);
  }
}
