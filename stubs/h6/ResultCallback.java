package h6;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for play-services-tasks' TaskCompletionSource under the name the code gives it: the
 * served one does the work, and its task tells the outcome.
 */
public final class ResultCallback {
  public final TaskCompletionSource<Object> source = new TaskCompletionSource<>();

  public void setResult(Object result) {
    source.setResult(result);
  }

  public void setException(Exception e) {
    source.setException(e);
  }

  public Task<Object> getTask() {
    return source.getTask();
  }
}
