package j6;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Guava's RegularImmutableList: its size w, the empty list x. */
public final class d2_2 extends n0_2 {
  public static final d2_2 x = new d2_2(new ArrayList<>());
  public final int w;

  public d2_2(List<?> items) {
    super(new ArrayList<>(items));
    this.w = items.size();
  }
}
