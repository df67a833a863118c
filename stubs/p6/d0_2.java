package p6;

import java.util.concurrent.Executor;

/** Stand-in for Guava DirectExecutor (package-private there). */
public enum d0_2 implements Executor {
  INSTANCE;

  @Override
  public void execute(Runnable command) {
    command.run();
  }
}
