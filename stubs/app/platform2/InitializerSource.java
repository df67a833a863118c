package app.platform2;

/** Stand-in for datatransport's WorkInitializer Dagger factory. */
public interface InitializerSource {
  Object get();
}
