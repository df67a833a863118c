package d9;

/** Stand-in for the coroutine of Kotlin createCoroutineUnintercepted (with a context). */
public final class c_2 implements c9.d_2 {
  public final c9.d_2 completion;
  public final c9.h_2 context;
  public final l9.p_2 block;
  public final Object receiver;

  public c_2(c9.d_2 completion, c9.h_2 context, l9.p_2 block, Object receiver) {
    this.completion = completion;
    this.context = context;
    this.block = block;
    this.receiver = receiver;
  }

  @Override
  public c9.h_2 getContext() {
    return context;
  }

  @Override
  public void resumeWith(Object result) {
    completion.resumeWith(block.h(receiver, completion));
  }
}
