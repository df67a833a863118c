package app.runner;

import com.google.common.util.concurrent.ListenableFuture;
import concurrent.CombinedFuture;
import concurrent.SettableFuture;

/**
 * Stand-in for Guava's ExecutionSequencer completion listener (kind 1): once the task or its
 * output is done, the next task may start (the output future is chained on), and a task cancelled
 * before it ran is cancelled too.
 */
public final class CompletionRunnable implements Runnable {
  public final Object task;
  public final Object next;
  public final Object input;
  public final Object output;
  public final Object state;
  public final int kind;

  public CompletionRunnable(Object task, Object next, Object input, Object output, Object state, int kind) {
    this.task = task;
    this.next = next;
    this.input = input;
    this.output = output;
    this.state = state;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (((ListenableFuture) output).isDone()) {
      ((SettableFuture) next).setFuture((ListenableFuture) input);
    } else if (((ListenableFuture) task).isCancelled()) {
      ((CombinedFuture) task).cancel(false);
    }
  }
}
