/*
 * Pairs a revision number with a raw ArrayList of jobs; the list reference is stored as given, not
 * copied.
 */
package app.download2;

import java.util.ArrayList;

/** The registry's jobs at one revision. */
public final class RegistrySnapshot {
    public final long revision;
    public final ArrayList jobs;

    public RegistrySnapshot(long revision, ArrayList jobs) {
        this.revision = revision;
        this.jobs = jobs;
    }
}
