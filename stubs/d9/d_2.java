package d9;

/** Stand-in for the restricted continuation of Kotlin wrapWithContinuationImpl (empty context). */
public final class d_2 extends e9.a_2 {
  public d_2(c9.d_2 completion) {
    super(completion);
  }

  @Override
  public c9.h_2 getContext() {
    return c9.i_2.t;
  }
}
