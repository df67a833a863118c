package j6;

import com.google.common.collect.ImmutableList;
import java.util.AbstractList;
import java.util.List;

/** Stand-in for Guava RegularImmutableList (package-private there): its size w, the empty list x. */
public final class d2_2 extends AbstractList<Object> {
  public static final d2_2 x = new d2_2(ImmutableList.of());
  public final List<?> list;
  public final int w;

  public d2_2(List<?> list) {
    this.list = list;
    this.w = list.size();
  }

  @Override
  public Object get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return w;
  }
}
