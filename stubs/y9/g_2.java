package y9;

/** Stand-in for kotlinx.coroutines DispatchedContinuation (internal there). */
public final class g_2 implements c9.d_2 {
  public final t9.q_2 dispatcher;
  public final e9.c_2 continuation;

  public g_2(t9.q_2 dispatcher, e9.c_2 continuation) {
    this.dispatcher = dispatcher;
    this.continuation = continuation;
  }

  @Override
  public c9.h_2 getContext() {
    return continuation.getContext();
  }

  /** Resumes on the dispatcher. */
  @Override
  public void resumeWith(Object result) {
    dispatcher.dispatch(() -> continuation.resumeWith(result));
  }
}
