/*
 * Immutable value holder with public final fields; both values are fixed at construction and never
 * change afterwards.
 */
package app.download2;

/** How many entries a clean-up removed, and whether any destination reservation changed. */
public final class CleanupResult {
    public final int removed;
    public final boolean reservationsChanged;

    public CleanupResult(int removed, boolean reservationsChanged) {
        this.removed = removed;
        this.reservationsChanged = reservationsChanged;
    }
}
