package l9;

import kotlin.jvm.functions.Function2;

/** Stand-in for Kotlin Function2 under the name the code gives it. */
public interface p_2 extends Function2<Object, Object, Object> {
  /** invoke */
  default Object h(Object first, Object second) {
    return invoke(first, second);
  }
}
