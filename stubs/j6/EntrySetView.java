package j6;

import java.util.Iterator;
import java.util.Map;

/** Stand-in for Guava's ImmutableMap entry set view. */
public final class EntrySetView {
  public final Map<?, ?> map;

  public EntrySetView(Map<?, ?> map) {
    this.map = map;
  }

  public Iterator iterate() {
    return map.entrySet().iterator();
  }
}
