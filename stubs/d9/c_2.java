package d9;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the coroutine Kotlin's createCoroutineUnintercepted makes for a context: its first
 * step runs the block, its second returns the block's result.
 */
public final class c_2 extends ContinuationImpl {
  private final Function2 block;
  private final Object receiver;
  private int label;

  public c_2(Continuation completion, CoroutineContext context, Function2 block, Object receiver) {
    super(completion, context);
    this.block = block;
    this.receiver = receiver;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    // A third step returns the result again, where Kotlin's throws IllegalStateException.
    return label++ == 0 ? block.invoke(receiver, this) : result;
  }
}
