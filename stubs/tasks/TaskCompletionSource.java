package tasks;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for play-services-tasks' TaskImpl with its listener queue, as the Rpc retry uses it. */
public final class TaskCompletionSource implements Result {
  public final List<TaskListener> listeners = new ArrayList<>();
  public boolean complete;
  public boolean successful;
  public Object result;

  public void complete(boolean successful, Object result) {
    this.complete = true;
    this.successful = successful;
    this.result = result;
    flushListeners();
  }

  /** Tells each waiting listener once the task is complete. */
  public void flushListeners() {
    if (!complete) {
      return;
    }
    List<TaskListener> waiting = new ArrayList<>(listeners);
    listeners.clear();
    for (TaskListener listener : waiting) {
      // Runs each listener on the calling thread; play-services-tasks dispatches through the
      // listener's executor.
      listener.onComplete(this);
    }
  }

  @Override
  public boolean isSuccessful() {
    return complete && successful;
  }

  @Override
  public Object getResult() {
    return result;
  }
}
