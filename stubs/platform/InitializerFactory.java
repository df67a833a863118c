package platform;

import app.platform2.InitializerSource;
import com.google.firebase.messaging.w_2;
import inject.ValueSource;
import scheduling.SchedulerFactory;

/**
 * Stand-in for datatransport's WorkInitializer Dagger factory: the initializer holds the executor,
 * the event store, the work scheduler and the synchronization guard.
 */
public final class InitializerFactory implements InitializerSource, ValueSource {
  public final ValueSource executor;
  public final ValueSource eventStore;
  public final SchedulerFactory workScheduler;
  public final ValueSource guard;

  public InitializerFactory(ValueSource executor, ValueSource eventStore, SchedulerFactory workScheduler,
      ValueSource guard) {
    this.executor = executor;
    this.eventStore = eventStore;
    this.workScheduler = workScheduler;
    this.guard = guard;
  }

  @Override
  public Object get() {
    w_2 initializer = new w_2();
    initializer.u = executor.get();
    initializer.v = eventStore.get();
    initializer.w = workScheduler.get();
    initializer.x = guard.get();
    return initializer;
  }
}
