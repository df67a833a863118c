package z8;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Stand-in for Kotlin CollectionsKt.listOf(a, b) under the name the code gives it. */
public final class j_2 {
  private j_2() {}

  public static List D(Object first, Object second) {
    return CollectionsKt.listOf(first, second);
  }
}
