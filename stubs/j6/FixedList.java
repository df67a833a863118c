package j6;

import java.util.Collection;

/** Stand-in for Guava's ImmutableList, handing on to it. */
public final class FixedList {
  public final com.google.common.collect.ImmutableList<?> list;

  private FixedList(Collection<?> items) {
    this.list = com.google.common.collect.ImmutableList.copyOf(items);
  }

  public static FixedList copyOf(Collection<?> items) {
    return new FixedList(items);
  }
}
