package a2;

/** Stand-in for the entry transformer a Guava multimap keeps. */
public interface d_2 {
  Object apply(Object key, Object value);
}
