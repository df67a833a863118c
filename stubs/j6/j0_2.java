package j6;

import com.google.common.collect.ImmutableList;

/** Stand-in for Guava ImmutableList.Builder under the name the code gives it. */
public final class j0_2 {
  public final ImmutableList.Builder<Object> builder = ImmutableList.builder();

  public j0_2 d(Iterable<?> elements) {
    builder.addAll(elements);
    return this;
  }

  public d2_2 g() {
    return new d2_2(builder.build());
  }
}
