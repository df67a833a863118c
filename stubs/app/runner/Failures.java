package app.runner;

/** Stand-in for the AutoValue constructors' null-argument outline: a NullPointerException. */
public final class Failures {
  private Failures() {}

  public static void nullArgument(String message) {
    throw new NullPointerException(message);
  }
}
