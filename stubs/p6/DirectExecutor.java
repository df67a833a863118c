package p6;

import java.util.concurrent.Executor;

/** Stand-in for Guava's DirectExecutor (package-private there): runs each task at once. */
public enum DirectExecutor implements Executor {
  INSTANCE;

  @Override
  public void execute(Runnable command) {
    command.run();
  }
}
