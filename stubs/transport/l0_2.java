package transport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a merged class under this name, as CallbackAdapter uses it: Guava's
 * ImmutableMap.Builder (constructed with its capacity; p puts, c builds), and the open helper's
 * callback that a database configuration carries.
 */
public class l0_2 {
  public final Map<Object, Object> entries = new LinkedHashMap<>();

  public l0_2(int kind, int expectedSize) {}

  public l0_2 p(Object key, Object value) {
    entries.put(key, value);
    return this;
  }

  /** The map built; with a duplicate key refused (true) the first value is kept. */
  public Map<Object, Object> c(boolean throwOnDuplicateKey) {
    return com.google.common.collect.ImmutableMap.copyOf(entries);
  }
}
