package e9;

/** Stand-in for Kotlin BaseContinuationImpl (internal there), as far as the code uses it. */
public abstract class a_2 implements c9.d_2 {
  public final c9.d_2 completion;

  protected a_2(c9.d_2 completion) {
    this.completion = completion;
  }

  /** create(receiver, completion) */
  public c9.d_2 i(c9.d_2 completion, Object receiver) {
    throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
  }

  @Override
  public void resumeWith(Object result) {
    if (completion != null) {
      completion.resumeWith(result);
    }
  }
}
