/*
 * Tracks player view hierarchies by view id through weak references and logs whether the owner,
 * views and player can still be reached after disposal. Logging and record creation happen only
 * when the tag is loggable at DEBUG. Creation and disposal each log a snapshot, and a single
 * chained Handler runnable samples every record every 30 seconds while any exist. Records leave
 * the map once they are evicted past the cap, sampled after the post-dispose window, or disposed
 * while logging is off.
 */
package com.alravo.app.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * Diagnostics-only probe for retained player views. Enable with:
 * adb shell setprop log.tag.ALRAVO_RETENTION DEBUG
 */
object AnimeViewRetentionProbe {
    private const val TAG = "ALRAVO_RETENTION"
    private const val POLL_INTERVAL_MS = 30_000L
    /**
     * 3 × 60 × 1000 = 180000 ms, how long a disposed record keeps being sampled so its weak
     * references can show whether collection happened.
     */
    private const val RETAIN_AFTER_DISPOSE_MS = 3L * 60L * 1000L
    private const val MAX_TRACKED_VIEWS = 48

    private val mainHandler = Handler(Looper.getMainLooper())
    private val records = LinkedHashMap<Int, Record>()

    /**
     * Keeps at most one sampler post pending; the sampler clears it before deciding whether to
     * repost.
     */
    private var pollScheduled = false

    data class Record(
        val viewId: Int,
        val createdAtMs: Long,
        val owner: WeakReference<Any>,
        val root: WeakReference<View>,
        val playerView: WeakReference<View>,
        val videoSurface: WeakReference<View>?,
        val subtitleOverlay: WeakReference<View>,
        val exoPlayer: WeakReference<Any>,
        var disposedAtMs: Long = -1L,
    )

    private fun enabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    fun onCreated(
        viewId: Int,
        owner: Any,
        root: View,
        playerView: View,
        videoSurface: View?,
        subtitleOverlay: View,
        exoPlayer: Any,
    ) {
        if (!enabled()) return
        /**
         * The records map and the poll flag are touched without locking, so this entry point
         * insists on the main thread, where the sampler also runs.
         */
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Retention probe must be called on the Android main thread"
        }
        val now = SystemClock.elapsedRealtime()
        records[viewId] = Record(
            viewId = viewId,
            createdAtMs = now,
            owner = WeakReference(owner),
            root = WeakReference(root),
            playerView = WeakReference(playerView),
            videoSurface = videoSurface?.let { WeakReference(it) },
            subtitleOverlay = WeakReference(subtitleOverlay),
            exoPlayer = WeakReference(exoPlayer),
        )
        // Evict the oldest records once the cap is exceeded.
        while (records.size > MAX_TRACKED_VIEWS) {
            // LinkedHashMap iterates in insertion order, so the first key is the oldest; the 49th
            // distinct id drops the first one inserted.
            records.remove(records.keys.first())
        }
        Log.d(
            TAG,
            "t_ms=$now view=$viewId event=probe_created active_records=${records.size} " +
                "surface_type=${videoSurface?.javaClass?.simpleName ?: "none"}",
        )
        scheduleIfNeeded()
    }

    fun onDisposed(viewId: Int) {
        if (!enabled()) {
            // Entries from a period when logging was on are still dropped here, so they don't
            // linger once logging is off.
            records.remove(viewId)
            return
        }
        val record = records[viewId] ?: return
        record.disposedAtMs = SystemClock.elapsedRealtime()
        // Logs -1 when the root was collected or is not a ViewGroup.
        val root = record.root.get() as? ViewGroup
        Log.d(
            TAG,
            "t_ms=${record.disposedAtMs} view=$viewId event=probe_disposed " +
                "root_child_count=${root?.childCount ?: -1}",
        )
        sampleRecord(record, "dispose")
        scheduleIfNeeded()
    }

    private fun scheduleIfNeeded() {
        // With no records the chain stops; a later create or dispose restarts it.
        if (pollScheduled || records.isEmpty()) return
        pollScheduled = true
        mainHandler.postDelayed(sampler, POLL_INTERVAL_MS)
    }

    private val sampler = object : Runnable {
        override fun run() {
            pollScheduled = false
            if (records.isEmpty()) return
            sampleInternal("timer")
            scheduleIfNeeded()
        }
    }

    private fun sampleInternal(phase: String) {
        val now = SystemClock.elapsedRealtime()
        val iterator = records.values.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            sampleRecord(record, phase)
            // Example: disposed at 10000 ms and sampled at 190000 ms gives 180000, which meets the
            // limit, so the record goes after its last snapshot. Records never disposed keep -1
            // and stay until evicted.
            if (record.disposedAtMs >= 0L &&
                now - record.disposedAtMs >= RETAIN_AFTER_DISPOSE_MS
            ) {
                iterator.remove()
            }
        }
    }

    private fun sampleRecord(record: Record, phase: String) {
        if (!enabled()) return
        val now = SystemClock.elapsedRealtime()
        val disposedMs = if (record.disposedAtMs < 0L) {
            -1L
        } else {
            now - record.disposedAtMs
        }
        Log.d(
            TAG,
            "t_ms=$now view=${record.viewId} event=probe_snapshot phase=$phase " +
                "age_ms=${now - record.createdAtMs} since_dispose_ms=$disposedMs " +
                "owner_alive=${record.owner.alive()} root_alive=${record.root.alive()} " +
                "player_view_alive=${record.playerView.alive()} " +
                "surface_alive=${record.videoSurface.alive()} " +
                "overlay_alive=${record.subtitleOverlay.alive()} " +
                "exo_alive=${record.exoPlayer.alive()} gc_forced=0",
        )
    }

    /**
     * A null reference, as with a missing video surface, reports 0 just like a cleared one.
     */
    private fun WeakReference<*>?.alive(): Int = if (this?.get() != null) 1 else 0
}
