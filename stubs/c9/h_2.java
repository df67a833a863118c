package c9;

/** Stand-in for Kotlin CoroutineContext under the name the code gives it. */
public interface h_2 {
  /** get: the element under that key, or null. */
  Object p(Object key);
}
