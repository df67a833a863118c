package j6;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Guava's ImmutableList: of one item (q), a builder (j), size and get. */
public class n0_2 extends AbstractList<Object> {
  public final List<Object> items;

  public n0_2(List<Object> items) {
    this.items = items;
  }

  public static n0_2 q(Object item) {
    // A null item is kept here; Guava's ImmutableList.of throws NullPointerException.
    List<Object> items = new ArrayList<>();
    items.add(item);
    return new n0_2(items);
  }

  public static j0_2 j() {
    return new j0_2();
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public Object get(int index) {
    return items.get(index);
  }
}
