/*
 * Ordinals run from 0 to 3 in declaration order; PRESENT is 0.
 */
package app.download2;

/** What is known of a download's published file; callers switch on the ordinal, so the order stays. */
public enum FileStatus {
    PRESENT,
    PENDING,
    MISSING,
    UNKNOWN
}
