package wiring;

import holder.ContextHolder;
import inject.ValueSource;

/**
 * Stand-in for datatransport's SchemaManager Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class ContextFactory implements ValueSource {
  public final int kind;
  public final ContextHolder context;

  public ContextFactory(int kind, ContextHolder context) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public Object get() {
    // Returns the factory itself, not a built SchemaManager.
    return this;
  }
}
