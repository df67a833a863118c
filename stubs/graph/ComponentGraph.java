package graph;

import holder.ContextHolder;
import inject.ValueSource;
import wiring.ContextFactory;

/**
 * Stand-in for datatransport's Dagger component (DaggerTransportRuntimeComponent): the providers of
 * the transport runtime's graph.
 */
public final class ComponentGraph {
  public ValueSource rootProvider;
  public ContextHolder contextHolder;
  public ValueSource registryProvider;
  public ContextFactory contextFactory;
  public ValueSource storeProvider;
  public ValueSource runtimeProvider;
}
