package p6;

import android.os.Process;

/**
 * Stand-in for play-services-basement's NamedThreadFactory runnable (not public there): it sets the
 * thread's priority to the default before running the task. kind is the shrunk class's selector;
 * NamedThreadFactory's is 1.
 */
public final class RunnableWrapper implements Runnable {
  public final Runnable runnable;
  public final int kind;

  public RunnableWrapper(Runnable runnable, int kind) {
    this.runnable = runnable;
    this.kind = kind;
  }

  @Override
  public void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    runnable.run();
  }
}
