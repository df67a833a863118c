package j6;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Guava's Lists.transform (named x): each item through the bound transformer. */
public final class s_2 {
  private s_2() {}

  public static Object x(o1_2 function, List list) {
    // This is an eager copy, where Guava's Lists.transform returns a lazy view.
    List<Object> result = new ArrayList<>();
    for (Object item : list) {
      result.add(function.factory.apply(function.key, item));
    }
    return result;
  }
}
