package p9;

import kotlin.ranges.IntProgression;

/** Stand-in for Kotlin IntRange under the name the code gives it. */
public final class b_2 {
  public final IntProgression range;

  public b_2(int first, int last, int step) {
    range = IntProgression.Companion.fromClosedRange(first, last, step);
  }

  @Override
  public String toString() {
    return range.toString();
  }
}
