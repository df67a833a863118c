package app.platform2;

import com.google.common.util.concurrent.AsyncCallable;
import com.google.common.util.concurrent.ListenableFuture;
import concurrent.ChainState;
import concurrent.FutureState;

/**
 * Stand-in for Guava's ExecutionSequencer task wrapper (kind 12): the async callable runs only if
 * its task was not cancelled first.
 */
public final class CallableAdapter {
  public final int kind;
  public final ChainState state;
  public final AsyncCallable callable;

  public CallableAdapter(int kind, ChainState state, AsyncCallable callable, boolean unused) {
    this.kind = kind;
    this.state = state;
    this.callable = callable;
  }

  public ListenableFuture call() throws Exception {
    if (!state.compareAndSet(FutureState.NOT_RUN, FutureState.STARTED)) {
      return com.google.common.util.concurrent.Futures.immediateCancelledFuture();
    }
    return callable.call();
  }
}
