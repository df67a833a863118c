package d9;

/** Stand-in for the coroutine of Kotlin createCoroutineUnintercepted (empty context). */
public final class b_2 implements c9.d_2 {
  public final c9.d_2 completion;
  public final Object receiver;
  public final l9.p_2 block;

  public b_2(c9.d_2 completion, Object receiver, l9.p_2 block) {
    this.completion = completion;
    this.receiver = receiver;
    this.block = block;
  }

  @Override
  public c9.h_2 getContext() {
    return c9.i_2.t;
  }

  /** Runs the block on its first resume; its result completes the completion. */
  @Override
  public void resumeWith(Object result) {
    completion.resumeWith(block.h(receiver, completion));
  }
}
