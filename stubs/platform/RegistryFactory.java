package platform;

import creation.CreationContextFactory;
import holder.ContextHolder;
import inject.ValueSource;

/**
 * Stand-in for datatransport's MetadataBackendRegistry Dagger factory (package-private in
 * transport-runtime): a node of the transport graph holding what it is made from; it answers itself
 * for its product.
 */
public final class RegistryFactory implements ValueSource {
  public final int kind;
  public final ContextHolder context;
  public final CreationContextFactory creationContextFactory;
  public final boolean flag;

  public RegistryFactory(int kind, ContextHolder context, CreationContextFactory creationContextFactory, boolean flag) {
    this.kind = kind;
    this.context = context;
    this.creationContextFactory = creationContextFactory;
    this.flag = flag;
  }

  @Override
  public Object get() {
    return this;
  }
}
