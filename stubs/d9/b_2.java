package d9;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the coroutine Kotlin's createCoroutineUnintercepted makes for an empty context: its
 * first step runs the block, its second returns the block's result.
 */
public final class b_2 extends RestrictedContinuationImpl {
  private final Object receiver;
  private final Function2 block;
  private int label;

  public b_2(Continuation completion, Object receiver, Function2 block) {
    super(completion);
    this.receiver = receiver;
    this.block = block;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    // A third step returns the result again, where Kotlin's throws IllegalStateException.
    return label++ == 0 ? block.invoke(receiver, this) : result;
  }
}
