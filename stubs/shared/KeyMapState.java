package shared;

import holder.ContextHolder;
import inject.ValueSource;

/**
 * Stand-in for datatransport's package-name binding Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class KeyMapState implements ValueSource {
  public final int kind;
  public final ContextHolder context;

  public KeyMapState(int kind, ContextHolder context) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public Object get() {
    return this;
  }
}
