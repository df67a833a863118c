package d9;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

/** Stand-in for the continuation Kotlin's wrapWithContinuationImpl makes for an empty context. */
public final class d_2 extends RestrictedContinuationImpl {
  public d_2(Continuation completion) {
    super(completion);
  }

  @Override
  protected Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    return result;
  }
}
