package c9;

/** Stand-in for Kotlin EmptyCoroutineContext under the name the code gives it. */
public final class i_2 {
  /** EmptyCoroutineContext: holds nothing. */
  public static final h_2 t = key -> null;

  private i_2() {}
}
