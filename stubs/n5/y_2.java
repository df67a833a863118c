package n5;

/** Stand-in for play-services-basement's Preconditions.checkState(boolean, Object) (arguments reversed). */
public final class y_2 {
  private y_2() {}

  public static void i(String message, boolean expression) {
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }
}
