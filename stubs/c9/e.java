package c9;

/** Stand-in for Kotlin ContinuationInterceptor.Key under the name the code gives it. */
public final class e {
  /** ContinuationInterceptor.Key */
  public static final Object t = new Object();

  private e() {}
}
