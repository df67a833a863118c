/*
 * Counts UI change events and wraps named steps in Android trace sections, with both gated by one
 * flag read at construction. Each event kind (controls, geometry, video size) has one slot for
 * real changes and one for duplicates. record() bumps a slot, and once five seconds of uptime have
 * passed since the last report it logs all six counts on one line and zeroes them. begin() and
 * end() must be paired, with begin's result handed to end.
 */
package com.alravo.app.player;

import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import java.util.Arrays;

/**
 * Debug counters and trace sections. They are enabled only if the tag is loggable at DEBUG when
 * the object is constructed; otherwise every call does nothing.
 */
public final class UiTrace {
    /**
     * Event codes index counts, so they must stay in 0..5 to match the array size.
     */
    public static final int CONTROLS_CHANGED = 0;
    public static final int CONTROLS_DUPLICATE = 1;
    public static final int GEOMETRY_CHANGED = 2;
    public static final int GEOMETRY_DUPLICATE = 3;
    public static final int VIDEO_SIZE_CHANGED = 4;
    public static final int VIDEO_SIZE_DUPLICATE = 5;
    /**
     * Besides prefixing the log lines, this is the tag checked by Log.isLoggable, so raising it to
     * DEBUG is what turns tracing on.
     */
    private static final String TAG = "ALRAVO_UI914";
    private static final long REPORT_INTERVAL_MS = 5_000L;

    public static final Companion Companion = new Companion();

    private final boolean enabled;
    private final int[] counts;
    /**
     * Holds the uptime of the last report, or of construction until the first report. uptimeMillis
     * stops during deep sleep, so the interval counts only awake time.
     */
    private long lastReportMs;

    public UiTrace() {
        enabled = Log.isLoggable(TAG, Log.DEBUG);
        counts = new int[6];
        // Starting the clock here means the first report comes no sooner than five seconds after
        // construction.
        lastReportMs = SystemClock.uptimeMillis();
    }

    /**
     * Returns whether a section was opened. Pass the result to end() to keep sections balanced.
     */
    public final boolean begin(String step) {
        if (!enabled) return false;
        // begin("layout") opens a section named "ALRAVO:UI914:layout".
        Trace.beginSection("ALRAVO:UI914:" + step);
        return true;
    }

    public final void end(boolean active) {
        // When begin returned false no section was opened, so calling endSection here would close
        // a section this object did not open.
        if (active) {
            Trace.endSection();
        }
    }

    /**
     * Out-of-range events are ignored. At most one line is logged per 5 s, on the first record
     * after the interval, and then all counters reset.
     */
    public final void record(int event) {
        if (!enabled || event < 0 || event >= counts.length) return;
        counts[event]++;
        long now = SystemClock.uptimeMillis();
        // With the last report at 10000 ms, a record at 14999 only counts, while a record at 15000
        // logs the totals and resets.
        if (now - lastReportMs < REPORT_INTERVAL_MS) return;

        int controlsChange = counts[CONTROLS_CHANGED];
        int controlsDuplicate = counts[CONTROLS_DUPLICATE];
        int geometryChange = counts[GEOMETRY_CHANGED];
        int geometryDuplicate = counts[GEOMETRY_DUPLICATE];
        int videoSizeChange = counts[VIDEO_SIZE_CHANGED];
        int videoSizeDuplicate = counts[VIDEO_SIZE_DUPLICATE];
        Log.d(
                TAG,
                "event=ui_counts"
                    + " controls_change=" + controlsChange
                    + " controls_duplicate=" + controlsDuplicate
                    + " geometry_change=" + geometryChange
                    + " geometry_duplicate=" + geometryDuplicate
                    + " video_size_change=" + videoSizeChange
                    + " video_size_duplicate=" + videoSizeDuplicate
        );
        // The reset follows the log, so each line covers only the events since the previous
        // report, including the one that triggered it.
        Arrays.fill(counts, 0);
        lastReportMs = now;
    }

    public static final class Companion {
        private Companion() {}
    }
}
