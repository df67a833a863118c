package i;

/** Stand-in for androidx.collection's ArrayMap under its merged name. */
public class SmallMap extends SmallMapBase {
  public SmallMap(int capacity) {
    super(capacity);
  }
}
