/*
 * Writes debug log lines for one player view, each stamped with elapsed time and the view id. The
 * lines cover lifecycle events, rate-limited video decoder counters, and the attach, detach and
 * size changes of the root and surface views. One shared pair of listeners is added to each
 * observed view, and the observed list remembers those views so stopObservingSurfaceAndRoot can
 * remove the listeners again.
 */
package com.alravo.app.player

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.media3.exoplayer.ExoPlayer

/**
 * Diagnostics-only log of one player view: its events, decoder counters and the attach and layout
 * changes of its root and video surface. Enable with:
 * adb shell setprop log.tag.ALRAVO_MEDIA3 DEBUG
 * Every call does nothing while the tag is off, and none throws.
 */
internal class AnimeMedia3Diagnostics(private val viewId: Int) {
    /**
     * Read once, when the object is built. Turning the tag on or off affects only instances
     * created after the change.
     */
    private val enabled = Log.isLoggable(TAG, Log.DEBUG)
    /**
     * Starts at 0, so the first sample goes through whenever more than 5 s have passed since boot.
     */
    private var lastDecoderSampleAt = 0L
    /**
     * Holds the views that received listeners. When logging is off nothing is added, so stopping
     * is then a no-op.
     */
    private val observed = ArrayList<View>()

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) = event("view_attached", view.javaClass.simpleName)

        override fun onViewDetachedFromWindow(view: View) = event("view_detached", view.javaClass.simpleName)
    }

    /**
     * Logs the new width and height. For example, left 0 and right 1920 gives a width of 1920.
     */
    private val layoutListener = View.OnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
        event("view_layout", "${view.javaClass.simpleName} ${right - left}x${bottom - top}")
    }

    fun event(name: String, detail: String = "") {
        if (enabled) Log.d(TAG, "t_ms=${SystemClock.elapsedRealtime()} view=$viewId event=$name $detail")
    }

    /**
     * Decoder counters are read at most every 5 s, unless forced (state changes and dispose).
     */
    fun sampleDecoder(player: ExoPlayer, reason: String, force: Boolean = false) {
        if (!enabled) return
        val now = SystemClock.elapsedRealtime()
        // With a sample at 10000 ms, a call at 13000 ms is skipped (3000 < 5000) and a call at
        // 15000 ms logs. The timestamp moves forward even when no counters are available.
        if (!force && now - lastDecoderSampleAt < DECODER_SAMPLE_INTERVAL_MS) return
        lastDecoderSampleAt = now
        // A player with no video decoder counters logs "counters=none" and stops here.
        val counters = player.videoDecoderCounters ?: return event("decoder", "reason=$reason counters=none")
        // Syncs the counters before they are read, so the logged numbers are current.
        counters.ensureUpdated()
        event(
            "decoder",
            "reason=$reason rendered=${counters.renderedOutputBufferCount} dropped=${counters.droppedBufferCount} " +
                "skipped=${counters.skippedOutputBufferCount} format=${player.videoFormat?.sampleMimeType}",
        )
    }

    fun observeSurfaceAndRoot(root: View, surface: View?) {
        if (!enabled) return
        // A null surface is dropped, so only the root is observed.
        for (view in listOfNotNull(root, surface)) {
            view.addOnAttachStateChangeListener(attachListener)
            view.addOnLayoutChangeListener(layoutListener)
            observed.add(view)
        }
    }

    fun stopObservingSurfaceAndRoot() {
        for (view in observed) {
            view.removeOnAttachStateChangeListener(attachListener)
            view.removeOnLayoutChangeListener(layoutListener)
        }
        observed.clear()
    }

    fun onCreated() = event("created")

    fun onDisposed() = event("disposed")

    private companion object {
        const val TAG = "ALRAVO_MEDIA3"
        const val DECODER_SAMPLE_INTERVAL_MS = 5_000L
    }
}
