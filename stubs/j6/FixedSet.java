package j6;

/** Stand-in for Guava's ImmutableSet. */
public final class FixedSet {
  public final com.google.common.collect.ImmutableSet<?> set;

  public FixedSet(java.util.Collection<?> items) {
    this.set = com.google.common.collect.ImmutableSet.copyOf(items);
  }

  public boolean contains(Object item) {
    return set.contains(item);
  }
}
