package app.runner;

import com.google.common.util.concurrent.ListenableFuture;
import concurrent.ChainState;
import concurrent.CombinedFuture;
import concurrent.FutureState;
import concurrent.SettableFuture;

/**
 * Stand-in for Guava's ExecutionSequencer completion listener (kind 1): once the task is done,
 * the next task may start when the previous one is done; an output cancelled before the task ran
 * cancels the task.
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
    if (((ListenableFuture) task).isDone()) {
      ((SettableFuture) next).setFuture((ListenableFuture) input);
    } else if (((ListenableFuture) output).isCancelled()
        && ((ChainState) state).compareAndSet(FutureState.NOT_RUN, FutureState.CANCELLED)) {
      ((CombinedFuture) task).cancel(false);
    }
  }
}
