package platform;

import inject.ValueSource;
import wiring.ContextFactory;

/**
 * Stand-in for datatransport's SQLiteEventStore Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class EventStoreFactory implements ValueSource {
  public final ContextFactory schemaManager;
  public final ValueSource packageName;

  public EventStoreFactory(ContextFactory schemaManager, ValueSource packageName) {
    this.schemaManager = schemaManager;
    this.packageName = packageName;
  }

  @Override
  public Object get() {
    return this;
  }
}
