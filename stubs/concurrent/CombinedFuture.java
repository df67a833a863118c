package concurrent;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for Guava's TrustedListenableFutureTask as ExecutionSequencer runs it: when run, its
 * callback's future becomes this future's outcome.
 */
public final class CombinedFuture extends AbstractFuture<Object> implements Runnable {
  public ChainCallback callback;

  @Override
  public void run() {
    if (isDone()) {
      return;
    }
    try {
      setFuture((ListenableFuture<Object>) callback.call());
    } catch (Throwable t) {
      setException(t);
    }
  }
}
