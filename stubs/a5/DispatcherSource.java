package a5;

/** Stand-in for datatransport's DefaultScheduler Dagger factory. */
public interface DispatcherSource {
  Object get();
}
