package p7;

/** Stand-in for Kotlin's Result.throwOnFailure as the storage callbacks call it: a failure is thrown. */
public final class Results {
  private Results() {}

  public static void checkResult(Object value) {
    if (value instanceof Throwable) {
      // Kotlin throws the failure's own exception; here it is wrapped in IllegalStateException.
      throw new IllegalStateException((Throwable) value);
    }
  }
}
