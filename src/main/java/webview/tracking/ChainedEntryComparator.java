/*
 * Orders map entries by the delegate comparator first and, on a tie, by their keys using Kotlin's
 * compareValues, which puts a null key before any other. Elements must be Map.Entry with
 * Comparable keys, or a tie throws ClassCastException.
 */
package webview.tracking;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import ordering.IndexedComparator;

public final class ChainedEntryComparator implements Comparator {

  public final IndexedComparator delegate;

  public ChainedEntryComparator(final IndexedComparator delegate) {
    this.delegate = delegate;
  }

  @Override
  public final int compare(final Object firstObj, final Object secondObj) {
    final int firstInt = this.delegate.compare(firstObj, secondObj);

    if (firstInt != 0) {
      return firstInt;
    }

    // Ties are broken by the entry keys.
    return ComparisonsKt.compareValues(
        (Comparable) ((Map.Entry) firstObj).getKey(),
        (Comparable) ((Map.Entry) secondObj).getKey());
  }
}
