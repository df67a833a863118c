package l2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for media3's TtmlStyle (package-private there), as far as style resolution uses it: the
 * attributes a style sets, and chaining (a) that takes each attribute not yet set from another.
 */
public final class g_2 {
  public final Map<String, Object> attributes = new LinkedHashMap<>();

  /** Chains another style: its attributes fill the ones this style leaves unset. */
  public g_2 a(g_2 ancestor) {
    if (ancestor != null) {
      ancestor.attributes.forEach(attributes::putIfAbsent);
    }
    return this;
  }
}
