package u0;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a ref-counted cache (unidentified media3 internal): its entries by key. */
public final class ResourceCache {
  public final Map<Object, CacheEntry> entries = new HashMap<>();
}
