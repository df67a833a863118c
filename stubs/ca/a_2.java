package ca;

import com.google.common.base.Preconditions;

/** Stand-in for Guava Preconditions under the names (and argument orders) the code gives it. */
public final class a_2 {
  private a_2() {}

  public static void f(String template, long value, boolean expression) {
    Preconditions.checkArgument(expression, template, value);
  }

  public static void h(boolean expression) {
    Preconditions.checkArgument(expression);
  }

  public static void r(boolean expression) {
    Preconditions.checkState(expression);
  }

  public static void m(Object reference, String message) {
    Preconditions.checkNotNull(reference, message);
  }
}
