package scheduling;

import holder.ContextHolder;
import inject.ValueSource;
import timing.ClockFactory;

/**
 * Stand-in for datatransport's WorkScheduler Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class SchedulerFactory implements ValueSource {
  public final ContextHolder context;
  public final ValueSource eventStore;
  public final ClockFactory config;
  public final int kind;

  public SchedulerFactory(ContextHolder context, ValueSource eventStore, ClockFactory config, int kind) {
    this.context = context;
    this.eventStore = eventStore;
    this.config = config;
    this.kind = kind;
  }

  @Override
  public Object get() {
    return this;
  }
}
