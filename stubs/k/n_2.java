package k;

import java.util.concurrent.Executor;

/** Stand-in for androidx.concurrent DirectExecutor (package-private there). */
public enum n_2 implements Executor {
  INSTANCE;

  @Override
  public void execute(Runnable command) {
    command.run();
  }
}
