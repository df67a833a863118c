package app.runner;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for WorkManager's default-executor thread factory (its constructor is not public):
 * threads named "WM.task-N" for the task executor, "androidx.work-N" otherwise.
 */
public final class ThreadPoolFactory implements ThreadFactory {
  private final AtomicInteger threadCount = new AtomicInteger(0);
  private final boolean isTaskExecutor;

  public ThreadPoolFactory(boolean isTaskExecutor) {
    this.isTaskExecutor = isTaskExecutor;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    String prefix = isTaskExecutor ? "WM.task-" : "androidx.work-";
    return new Thread(runnable, prefix + threadCount.incrementAndGet());
  }
}
