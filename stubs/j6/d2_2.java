package j6;

import java.util.List;

/** Stand-in for Guava's RegularImmutableList. */
public final class d2_2 extends n0_2 {
  public d2_2(List<Object> items) {
    super(items);
  }
}
