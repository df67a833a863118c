package f1;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import p6.g0_2;

/** Stand-in for Guava MoreExecutors.rejectionPropagatingExecutor (private there). */
public final class a_2 implements Executor {
  public final Executor executor;
  public final g0_2 future;
  public final int kind;

  public a_2(Executor executor, g0_2 future, int kind) {
    this.executor = executor;
    this.future = future;
    this.kind = kind;
  }

  /** A rejected task fails the future. */
  @Override
  public void execute(Runnable command) {
    try {
      executor.execute(command);
    } catch (RejectedExecutionException e) {
      future.fail(e);
    }
  }
}
