package ca;

/** Stand-in for Guava's Preconditions (checkArgument, checkState), handing on to it. */
public final class ValueClamper {
  private ValueClamper() {}

  public static void checkArgument(boolean expression) {
    com.google.common.base.Preconditions.checkArgument(expression);
  }

  public static void checkState(boolean expression) {
    com.google.common.base.Preconditions.checkState(expression);
  }
}
