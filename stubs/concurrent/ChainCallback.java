/*
 * Passes the callable's future on; unlike Guava, a null result goes unchecked.
 */
package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for Guava's TrustedFutureInterruptibleAsyncTask: calls the task's async callable. */
public final class ChainCallback {
  public final CombinedFuture future;
  public final app.platform2.CallableAdapter callable;

  public ChainCallback(CombinedFuture future, app.platform2.CallableAdapter callable) {
    this.future = future;
    this.callable = callable;
  }

  public ListenableFuture call() throws Exception {
    return callable.call();
  }
}
