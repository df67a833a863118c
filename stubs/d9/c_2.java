package d9;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Stand-in for the coroutine Kotlin's createCoroutineUnintercepted makes for a context: its first
 * step runs the block, its second returns the block's result.
 */
public final class c_2 extends ContinuationImpl {
  private final l9.p_2 block;
  private final Object receiver;
  private int label;

  public c_2(Continuation completion, CoroutineContext context, l9.p_2 block, Object receiver) {
    super(completion, context);
    this.block = block;
    this.receiver = receiver;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    return label++ == 0 ? block.h(receiver, this) : result;
  }
}
