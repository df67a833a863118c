package d9;

/** Stand-in for the continuation of Kotlin wrapWithContinuationImpl (with a context). */
public final class e extends e9.c_2 {
  public e(c9.d_2 completion, c9.h_2 context) {
    super(completion, context);
  }
}
