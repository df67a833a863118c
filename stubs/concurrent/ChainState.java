package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for Guava's ExecutionSequencer.TaskNonReentrantExecutor: the task's run state, the
 * executor it runs on and its sequencer.
 */
public final class ChainState extends AtomicReference<FutureState> implements Executor {
  public Executor executor;
  public Object sequencer;

  public ChainState(FutureState state) {
    super(state);
  }

  @Override
  public void execute(Runnable task) {
    if (get() == FutureState.CANCELLED) {
      return;
    }
    executor.execute(task);
  }
}
