/*
 * Immutable pair of status and size. The one-argument constructor records an unknown size as -1,
 * and withSize builds a new instance rather than changing one, so a shared state never changes.
 */
package app.download2;

/** A destination's status and its size in bytes (-1 when unknown). */
public final class DestinationState {
    public final FileStatus status;
    public final long sizeBytes;

    public DestinationState(FileStatus status) {
        this(status, -1L);
    }

    public DestinationState(FileStatus status, long sizeBytes) {
        this.status = status;
        this.sizeBytes = sizeBytes;
    }

    /** A copy with another size. */
    public static DestinationState withSize(DestinationState state, long sizeBytes) {
        return new DestinationState(state.status, sizeBytes);
    }
}
