package d9;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Stand-in for the continuation Kotlin's wrapWithContinuationImpl makes for a context. */
public final class e extends ContinuationImpl {
  public e(Continuation completion, CoroutineContext context) {
    super(completion, context);
  }

  @Override
  protected Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    return result;
  }
}
