package datastore;

/**
 * Stand-in for datastore-core's State (its constructor is not public there) under the name the
 * shrunk copies use: a state of the store's data at a version.
 */
public abstract class c1_2 {
  public final int version;

  public c1_2(int version) {
    this.version = version;
  }
}
