/*
 * Comparator selected by kind, and every kind sorts Map.Entry objects by value in descending
 * order. It passes the second entry's value first to compareValues, which ranks null below any
 * value, so entries with null values sort last.
 */
package ordering;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/** Merged comparator; the kind fixes the order. Kind 2: map entries by value, largest first. */
public final class IndexedComparator implements Comparator {

  public final int kind;

  public IndexedComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(Object first, Object second) {
    switch (this.kind) {
      default:
        return ComparisonsKt.compareValues(
            (Comparable) ((Map.Entry) second).getValue(),
            (Comparable) ((Map.Entry) first).getValue());
    }
  }
}
