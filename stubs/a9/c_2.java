package a9;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Kotlin ListBuilder (internal there): read-only flag v, size u, the empty builder w. */
public final class c_2 {
  public static final c_2 w = new c_2();
  public final List<Object> list = new ArrayList<>();
  public boolean v;
  public int u;

  /** checkIsMutable */
  public void g() {
    if (v) {
      throw new UnsupportedOperationException();
    }
  }
}
