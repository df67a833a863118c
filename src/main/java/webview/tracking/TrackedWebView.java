/*
 * Pairs an ordinal number with a weak reference to a view. Equality and hashCode use both fields;
 * since WeakReference keeps Object identity equality, two entries for the same view built with
 * different reference objects are unequal. The hash is 31 * ordinal plus the reference's hash.
 */
package webview.tracking;

import java.lang.ref.WeakReference;

public final class TrackedWebView {
  public final int ordinal;
  public final WeakReference ref;

  public TrackedWebView(int ordinal, WeakReference ref) {
    this.ordinal = ordinal;
    this.ref = ref;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TrackedWebView)) {
      return false;
    }
    TrackedWebView other = (TrackedWebView) o;
    return ordinal == other.ordinal && ref.equals(other.ref);
  }

  @Override
  public final int hashCode() {
    int result = Integer.hashCode(ordinal) * 31;
    return ref.hashCode() + result;
  }

  @Override
  public final String toString() {
    return "TrackedWebView(ordinal=" + ordinal + ", ref=" + ref + ")";
  }
}
