package tasks;

/**
 * Stand-in for play-services-tasks' continuation listener: when the retried request completes, the
 * waiting source completes with it.
 */
public final class TaskListener {
  public final ApiKey continuation;
  public final config.Settings executor;
  public final TaskCompletionSource target;

  public TaskListener(ApiKey continuation, config.Settings executor, TaskCompletionSource target) {
    this.continuation = continuation;
    this.executor = executor;
    this.target = target;
  }

  public void onComplete(TaskCompletionSource source) {
    // Completes target here on the calling thread, never through executor.
    target.complete(source.successful, source.result);
  }
}
