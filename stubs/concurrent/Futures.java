package concurrent;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;

/** Stand-in for Guava's Futures, as the merged code calls it, handing on to Guava. */
public final class Futures {
  private Futures() {}

  public static ListenableFuture transform(ListenableFuture input, Function function, Executor executor) {
    return com.google.common.util.concurrent.Futures.transform(input, function, executor);
  }

  /** A future that is done when the given one is, with its value (Guava's nonCancellationPropagating). */
  public static ListenableFuture wrap(ListenableFuture future) {
    return com.google.common.util.concurrent.Futures.nonCancellationPropagating(future);
  }
}
