package j6;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Guava's ImmutableList.Builder: add (c), addAll (d), build (g). */
public final class j0_2 {
  public final List<Object> items = new ArrayList<>();

  public j0_2 c(Object item) {
    // Null is accepted here, where Guava's builder throws NullPointerException.
    items.add(item);
    return this;
  }

  public j0_2 d(Iterable<?> elements) {
    elements.forEach(items::add);
    return this;
  }

  public d2_2 g() {
    return new d2_2(items);
  }
}
