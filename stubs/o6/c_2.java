package o6;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Stand-in for Guava's Ints.IntArrayAsList (private there): the ints of t in [u, v) as a fixed-size
 * list.
 */
public final class c_2 extends AbstractList<Integer> implements RandomAccess {
  public final int[] t;
  public final int u;
  public final int v;

  public c_2(int start, int end, int[] array) {
    this.u = start;
    this.v = end;
    this.t = array;
  }

  @Override
  public Integer get(int index) {
    if (index < 0 || index >= size()) {
      throw new IndexOutOfBoundsException("index: " + index + ", size: " + size());
    }
    return t[u + index];
  }

  @Override
  public Integer set(int index, Integer element) {
    Integer old = get(index);
    t[u + index] = element;
    return old;
  }

  @Override
  public int size() {
    return v - u;
  }
}
