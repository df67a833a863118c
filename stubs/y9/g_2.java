package y9;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** Stand-in for kotlinx.coroutines' DispatchedContinuation (internal there): resumes on its dispatcher. */
public final class g_2 implements Continuation<Object> {
  public final t9.q_2 dispatcher;
  public final e9.c_2 continuation;

  public g_2(t9.q_2 dispatcher, e9.c_2 continuation) {
    this.dispatcher = dispatcher;
    this.continuation = continuation;
  }

  @Override
  public CoroutineContext getContext() {
    return continuation.getContext();
  }

  @Override
  public void resumeWith(Object result) {
    // Always dispatches; kotlinx.coroutines resumes in place when isDispatchNeeded returns false.
    dispatcher.dispatch(() -> continuation.resumeWith(result));
  }
}
