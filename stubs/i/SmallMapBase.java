package i;

/** Stand-in for androidx.collection's SimpleArrayMap under its merged name, handing on to ArrayMap. */
public class SmallMapBase extends androidx.collection.ArrayMap<Object, Object> {
  public SmallMapBase(int capacity) {
    super(capacity);
  }
}
