package j6;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for Guava's ImmutableList, handing on to it: list is the real list, whose size is also a
 * field.
 */
public final class FixedList extends AbstractList<Object> {
  public final com.google.common.collect.ImmutableList<?> list;
  public final int size;

  private FixedList(Collection<?> items) {
    this.list = com.google.common.collect.ImmutableList.copyOf(items);
    this.size = list.size();
  }

  public static FixedList copyOf(Collection<?> items) {
    return new FixedList(items);
  }

  public static FixedList of(Object... items) {
    return new FixedList(Arrays.asList(items));
  }

  @Override
  public Object get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return size;
  }
}
