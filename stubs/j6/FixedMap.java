package j6;

import java.util.Map;

/** Stand-in for Guava's ImmutableMap with its cached entry set. */
public final class FixedMap {
  public final Map<?, ?> map;
  public EntrySetView cachedEntries;

  public FixedMap(Map<?, ?> map) {
    this.map = com.google.common.collect.ImmutableMap.copyOf(map);
  }

  public EntrySetView createEntries() {
    return new EntrySetView(map);
  }
}
