package u0;

/** Stand-in for a ref-counted cache's entry. */
public final class CacheEntry {
  public int refCount;
}
