package provider;

import inject.ValueSource;

/**
 * Stand-in for Dagger's DoubleCheck.provider: the wrapped factory is asked once, on the first get,
 * and its product kept.
 */
public final class CachedProvider implements ValueSource {
  /**
   * Unlike Dagger's DoubleCheck, the factory stays referenced after its single call.
   */
  private final x4.ValueProvider factory;
  private Object value;
  private boolean made;

  private CachedProvider(x4.ValueProvider factory) {
    this.factory = factory;
  }

  public static ValueSource wrap(x4.ValueProvider factory) {
    return factory instanceof CachedProvider ? (CachedProvider) factory : new CachedProvider(factory);
  }

  @Override
  public synchronized Object get() {
    if (!made) {
      value = factory.get();
      made = true;
    }
    return value;
  }
}
