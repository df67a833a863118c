package x4;

/** Stand-in for javax.inject's Provider as datatransport's Dagger factories implement it. */
public interface ValueProvider {
  Object get();
}
