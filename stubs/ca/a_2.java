package ca;

/** Stand-in for Guava's Preconditions.checkState (named r), handing on to it. */
public final class a_2 {
  private a_2() {}

  public static void r(boolean expression) {
    com.google.common.base.Preconditions.checkState(expression);
  }
}
