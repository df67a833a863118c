package dispatch;

import a5.DispatcherSource;
import a5.EventDispatcher;
import inject.ValueSource;
import java.util.concurrent.Executor;
import scheduling.SchedulerFactory;

/**
 * Stand-in for datatransport's DefaultScheduler Dagger factory: the scheduler runs on the graph's
 * executor.
 */
public final class DefaultSchedulerFactory implements DispatcherSource, ValueSource {
  public final ValueSource executor;
  public final ValueSource registry;
  public final SchedulerFactory workScheduler;
  public final ValueSource eventStore;
  public final ValueSource guard;

  public DefaultSchedulerFactory(ValueSource executor, ValueSource registry, SchedulerFactory workScheduler,
      ValueSource eventStore, ValueSource guard) {
    this.executor = executor;
    this.registry = registry;
    this.workScheduler = workScheduler;
    this.eventStore = eventStore;
    this.guard = guard;
  }

  @Override
  public Object get() {
    // Only the executor is used; the real factory also passes the other four providers.
    return new EventDispatcher((Executor) executor.get());
  }
}
