package j6;

import java.util.AbstractList;

/**
 * Stand-in for Guava's ImmutableList under the name the shrunk copies use: a fixed list whose size
 * is also a field.
 */
public final class FixedList extends AbstractList<Object> {
  public final int size;
  private final Object[] items;

  private FixedList(Object[] items) {
    this.items = items;
    this.size = items.length;
  }

  public static FixedList of(Object... items) {
    return new FixedList(items.clone());
  }

  @Override
  public Object get(int index) {
    return items[index];
  }

  @Override
  public int size() {
    return size;
  }
}
