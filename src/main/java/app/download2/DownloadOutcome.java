/*
 * Ordinals run from 0 to 5 in declaration order, and inserting a constant would shift every later
 * ordinal.
 */
package app.download2;

/**
 * How one transfer run ended. AlravoDownloadWorker switches on the ordinal (0 and 5 fail, 1 to 3
 * retry, 4 succeeds), so the order stays.
 */
public enum DownloadOutcome {
    FAILURE,
    RETRY,
    RESCHEDULE,
    DEFERRED,
    SUCCESS,
    STOPPED
}
