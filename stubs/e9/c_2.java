package e9;

/** Stand-in for Kotlin ContinuationImpl (internal there), as far as the code uses it. */
public abstract class c_2 extends a_2 {
  /** The intercepted continuation, once made. */
  public c9.d_2 v;
  private final c9.h_2 context;

  protected c_2(c9.d_2 completion, c9.h_2 context) {
    super(completion);
    this.context = context;
  }

  @Override
  public c9.h_2 getContext() {
    return context;
  }
}
