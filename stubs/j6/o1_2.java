package j6;

/** Stand-in for Guava's Maps transformer bound to one key: the factory and the key. */
public final class o1_2 {
  public final a2.d_2 factory;
  public final Object key;

  public o1_2(a2.d_2 factory, Object key) {
    this.factory = factory;
    this.key = key;
  }
}
