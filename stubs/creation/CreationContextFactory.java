package creation;

import holder.ContextHolder;
import inject.ValueSource;

/**
 * Stand-in for datatransport's CreationContextFactory Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class CreationContextFactory implements ValueSource {
  public final int kind;
  public final ContextHolder context;

  public CreationContextFactory(int kind, ContextHolder context) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public Object get() {
    // get answers this node itself, where Dagger's factory builds a new CreationContextFactory on
    // each call.
    return this;
  }
}
