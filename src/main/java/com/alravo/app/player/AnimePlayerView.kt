package com.alravo.app.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Choreographer
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.google.common.collect.ImmutableList
import com.alravo.app.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import app.download2.MuxBundleStore
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.ArrayDeque
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The instance is its own method-call handler and player listener. `init` registers it in both
 * roles and `dispose` unregisters it from both before releasing the player.
 */
@OptIn(UnstableApi::class)
internal class AnimePlayerView(
    private val activity: Activity,
    messenger: BinaryMessenger,
    private val viewId: Int,
) : PlatformView, MethodChannel.MethodCallHandler, Player.Listener {
    /**
     * Stays false until `applySubtitleStyle` first stores values, so the first call always reaches
     * the views even when every argument equals the field defaults.
     */
    private var subtitleStyleInitialized = false
    /**
     * Holds the newest group from `onCues`, so style or overlay-visibility changes can redraw the
     * cues on screen without waiting for the next cue event. It is cleared on load and on dispose.
     */
    private var lastCueGroup: CueGroup? = null
    /**
     * This is the padding that cue lines are taken to already include. `positionTextCues` shifts
     * lines only by the difference between this value and the chosen padding, and returns cues
     * untouched when the two are equal.
     */
    private val DEFAULT_SUBTITLE_PADDING = 0.08f

    private val container: FrameLayout
    private val playerView: PlayerView
    /**
     * A second SubtitleView stacked above `playerView` in the container.
     * `updateSubtitleViewportMode` makes it visible only in "fill" mode outside compact mode, and
     * in that case it hides the native subtitle view instead.
     */
    private val fillSubtitleOverlay: SubtitleView
    private val renderersFactory: DefaultRenderersFactory
    private val loadControl: DefaultLoadControl
    private val player: ExoPlayer
    private val notificationBridge: AnimeMediaNotificationBridge
    private val channel: MethodChannel
    private val handler: Handler
    /**
     * Window brightness captured at construction. `dispose` writes it back, which undoes any
     * brightness set by the vertical drag gesture.
     */
    private val originalScreenBrightness: Float
    private val media3Diagnostics = AnimeMedia3Diagnostics(viewId)

    private val uiTrace = UiTrace()
    /**
     * Read once at construction. When it is true, event emission, method dispatch, layout-param
     * changes and several callbacks are wrapped in Trace sections, and each section is closed in a
     * finally block.
     */
    private val hotPathTraceEnabled = Log.isLoggable("ALRAVO_HOT918", Log.DEBUG)
    /**
     * Starts at -1, which matches no View visibility constant, so the first controller visibility
     * callback always counts as a change.
     */
    private var lastControllerVisibility = -1
    /**
     * Read once. When true, repeated controller-visibility and video-size callbacks are still
     * processed and emitted instead of being dropped as duplicates.
     */
    private val baselineCallbacks = Log.isLoggable("ALRAVO_AB915", Log.DEBUG)

    /**
     * Added as "video_id" to every emitted event. It is set by `load` and is 0 before the first
     * load and after dispose.
     */
    private var currentVideoId = 0
    /**
     * The scheduled error retry, if any. It is posted on `handler` and is removed by
     * `cancelPendingRetry`.
     */
    private var pendingRetry: Runnable? = null
    /**
     * Counts automatic retries for the current source. It resets to 0 on load, on reaching READY,
     * on the "retry" call and when the network comes back after a loss.
     */
    private var retryAttempt = 0
    /**
     * The validated URL from the latest load. It is compared with `performanceSignalUrl` for
     * one-time reports and with an extraction's uri to discard stale subtitle results.
     */
    private var lastKnownUrl = ""
    /**
     * Last known usability of the network. It starts from a system query and is then updated by
     * "setNetworkState" calls and set to false by `onPlayerError` when the network looks down.
     */
    private var networkUsable = systemNetworkUsable()
    /**
     * True when playback should be restarted once the network is usable again.
     * `updateNetworkState(true)` reads it to decide whether to schedule a recovery.
     */
    private var networkRecoveryPending = false
    private var pendingNetworkRecovery: Runnable? = null
    /**
     * Elapsed-realtime stamp of the last recovery that actually ran. `scheduleNetworkRecovery`
     * uses it to space recoveries at least MIN_NETWORK_RECOVERY_INTERVAL_MS apart.
     */
    private var lastNetworkRecoveryAt = 0L
    /**
     * Becomes true at the first READY after a load. Buffering is measured as a rebuffer only after
     * that point, so the initial load never triggers a long-rebuffer report.
     */
    private var hasReachedReadyForCurrentMedia = false
    /**
     * Elapsed-realtime start of the current rebuffer, or 0 when no rebuffer is running. It is set
     * only when it is 0, so repeated BUFFERING states keep the first start time.
     */
    private var bufferingStartedAt = 0L
    /**
     * Chosen once per touch sequence, on the first scroll that qualifies. It is reset on down, up,
     * cancel, multi-touch and on compact or lock changes.
     */
    private var gestureMode = GestureMode.NONE
    private var dockDragActive = false
    private var dockDragProgress = 0.0f
    private var dockStartRawY = 0.0f
    /**
     * Pairs of event time in milliseconds and raw Y. `recordDockSample` trims the queue to about
     * the last 120 ms and `dockReleaseVelocityDpPerSecond` reads it.
     */
    private val dockVelocitySamples = ArrayDeque<Pair<Long, Float>>()
    /**
     * The drag distance in pixels that maps to dock progress 1.0. It is recomputed on every
     * ACTION_DOWN and kept at least 1 so the divisions in the gesture code cannot divide by zero.
     */
    private var dockTravelPx = 1.0f
    /**
     * Uptime of the last brightness or volume event, used by the 80 ms throttle in
     * `emitGestureValue`.
     */
    private var lastGestureEmitAt = 0L
    /**
     * True while a Choreographer frame callback for "dock_drag" is queued, so a burst of scroll
     * events posts only one callback.
     */
    private var dockDragFrameScheduled = false
    /**
     * The newest dock progress. The queued frame callback reads this value when it runs, so the
     * value sent is the latest one, not the one current when the callback was posted.
     */
    private var pendingDockDragValue = 0.0
    private val gestureTouchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
    private var sourceVideoWidth = 0
    private var sourceVideoHeight = 0
    private var lastDroppedBufferCount = 0
    /**
     * Holds the URL for which a "performance_degraded" event was already sent. All three checks
     * (long rebuffer, dropped frames, decoder pressure) stop once it equals `lastKnownUrl`, and
     * `load` clears it.
     */
    private var performanceSignalUrl = ""
    /**
     * Results of the hardware decoder lookup, keyed by mime, size and whole frames per second, so
     * MediaCodecList is scanned once per distinct format.
     */
    private val hardwareDecoderCache = mutableMapOf<String, Boolean>()
    private var performanceWindowStartedAt = 0L
    private var droppedBuffersInWindow = 0
    private var lastPerformanceCheckAt = 0L
    /**
     * Elapsed-realtime time before which `checkVideoPerformance` only moves its baseline forward.
     * `setCompactMode` sets it 3.5 s ahead.
     */
    private var performanceGraceUntil = 0L
    private var compactMode = false
    private var fullscreenVideoMode = false
    private var interactionLocked = false
    private var subtitleScale = 1.0f
    private var subtitleForeground = Color.WHITE
    private var subtitleBackground = 0x99000000.toInt()
    private var subtitleEdgeType = CaptionStyleCompat.EDGE_TYPE_OUTLINE
    private var subtitleEdgeColor = Color.BLACK
    private var subtitleBottomPadding = 0.08f
    private var subtitleTypeface: Typeface = Typeface.SANS_SERIF
    private var preferredSubtitleLanguage = ""
    /**
     * The language last written into the track selector. Setting it to null forces
     * `setPreferredSubtitleLanguage` to rewrite the parameters even when the language has not
     * changed.
     */
    private var lastPreferredSubtitleLanguage: String? = null
    /**
     * Set by `load` when there are sidecar subtitles or the source is an offline MKV, and by the
     * offline fallback. The first `onTracksChanged` that has text groups clears it and reapplies
     * the language preference.
     */
    private var subtitleTrackSelectionPending = false
    private var subtitleCueEventCount = 0
    private var lastSubtitleCueCount = -1
    private var cueApplyScheduled = false
    /**
     * Guards `applyVerifiedOfflineSubtitleSelection` against being entered again while it is
     * writing the track selection parameters.
     */
    private var applyingOfflineTextOverride = false
    private var verifiedOfflineMkv = false
    /**
     * Incremented by every load and by dispose. An extraction captures the value at start, and its
     * result is dropped if the counter has moved on by the time it finishes.
     */
    private var offlineVttLoadGeneration = 0
    private var offlineVttFallbackStarted = false
    /**
     * Set once the extracted VTT has been attached to the media item, so a second result cannot
     * rebuild the item again for the same load.
     */
    private var offlineVttFallbackAttached = false
    private var released = false
    /**
     * Always one of "fit", "fill", "stretch" or "original", because `setVideoFitMode` maps
     * anything else to "fit".
     */
    private var videoFitMode = "fit"

    /**
     * A self-rescheduling ticker on the main looper. `init` posts it and `dispose` removes it
     * through `removeCallbacksAndMessages(null)`; the `released` check also stops it if a run was
     * already queued.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return

            // Buffering while the player intends to play also counts as active, so rebuffer and
            // performance checks keep running during a stall.
            val playbackActive = player.isPlaying ||
                (player.playWhenReady && player.playbackState == Player.STATE_BUFFERING)
            if (playbackActive) {
                media3Diagnostics.sampleDecoder(player, "ticker")
                emitPosition()
                checkLongRebuffer()
                checkVideoPerformance()
            }
            // The tick is 1 s while active, 2 s in picture-in-picture and 12 s when idle. The
            // picture-in-picture query exists from API 26 (O) onward, which is why the SDK check
            // comes first.
            val nextDelayMs = when {
                !playbackActive -> POSITION_TICK_IDLE_MS
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    activity.isInPictureInPictureMode -> POSITION_TICK_PIP_MS
                else -> POSITION_TICK_ACTIVE_MS
            }
            handler.postDelayed(this, nextDelayMs)
        }
    }

    /**
     * Duration is clamped at 0 because Media3 reports C.TIME_UNSET, a negative value, while the
     * duration is unknown.
     */
    private fun emitPosition() {
        emit(
            "position",
            mapOf(
                "position_ms" to player.currentPosition,
                "duration_ms" to max(0L, player.duration),
                "is_playing" to player.isPlaying,
                "play_when_ready" to player.playWhenReady,
            )
        )
    }

    /**
     * Receives events only from the touch listener in `init`, and only outside compact mode. Its
     * callbacks read and write the gesture and dock fields shared with that listener.
     */
    private val gestureDetector = GestureDetector(
        activity,
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down is required for the detector to go on delivering scroll and
            // double-tap callbacks for the sequence.
            override fun onDown(event: MotionEvent): Boolean = true

            override fun onScroll(
                first: MotionEvent?,
                event: MotionEvent,
                distanceX: Float,
                distanceY: Float,
            ): Boolean {
                // Scrolls are ignored in compact or locked mode, for multi-touch, and before the
                // container has been laid out, since later steps divide by its size.
                if (compactMode || interactionLocked || first == null ||
                    event.pointerCount > 1 || container.height <= 0 || container.width <= 0) {
                    return false
                }

                // Totals are measured from the first event in raw screen coordinates. Mode choice
                // and dock progress use this total travel, while brightness and volume use each
                // step's `distanceY`.
                val totalX = event.rawX - first.rawX
                val totalY = event.rawY - first.rawY
                val absoluteX = abs(totalX)
                val absoluteY = abs(totalY)
                // The dock region is the middle part of the width, between 22% and 78% of the
                // container, judged by where the finger first went down.
                val centerDockRegion = first.x > container.width * 0.22f &&
                    first.x < container.width * 0.78f

                if (gestureMode == GestureMode.NONE) {
                    // A mode is chosen only once vertical travel passes the touch slop and is more
                    // than 1.2 times the horizontal travel. For example, with a 24 px slop, 30 px
                    // down and 20 px across qualifies, since 30 ≥ 24 and 30 > 24.
                    if (absoluteY < gestureTouchSlop || absoluteY <= absoluteX * 1.2f) return false
                    // A downward drag of over 10 px in the center starts a dock drag. Any other
                    // center drag is swallowed as CENTER_BLOCKED; otherwise the left half controls
                    // brightness and the right half controls volume.
                    gestureMode = when {
                        centerDockRegion && totalY > 10f -> GestureMode.DOCK
                        centerDockRegion -> GestureMode.CENTER_BLOCKED
                        first.x < container.width / 2f -> GestureMode.BRIGHTNESS
                        else -> GestureMode.VOLUME
                    }
                    if (gestureMode != GestureMode.CENTER_BLOCKED) {
                        playerView.hideController()
                    }
                }

                when (gestureMode) {
                    GestureMode.DOCK -> {
                        dockDragActive = true
                        // Progress is total downward travel over `dockTravelPx`, clamped to 0..1.
                        // For example, 200 px over a 400 px travel gives 0.5.
                        dockDragProgress = (totalY / dockTravelPx).coerceIn(0f, 1f)
                        emitDockDrag(dockDragProgress.toDouble())
                        return true
                    }

                    GestureMode.CENTER_BLOCKED -> return true

                    GestureMode.BRIGHTNESS -> {
                        // `distanceY` is positive when the finger moves up, so an upward drag
                        // raises the value. A swipe across the full container height changes it by
                        // 1.45; for example, 100 px up in a 1000 px container adds 0.145.
                        val delta = distanceY / container.height * 1.45f
                        val attributes = activity.window.attributes
                        // A negative window brightness means the system setting is in use, so the
                        // first adjustment starts from 0.5. The result is clamped to 0.05..1 so
                        // the screen never goes fully dark.
                        val current = if (attributes.screenBrightness < 0f) {
                            0.5f
                        } else {
                            attributes.screenBrightness
                        }
                        attributes.screenBrightness = (current + delta).coerceIn(0.05f, 1f)
                        activity.window.attributes = attributes
                        emitGestureValue("gesture_brightness", attributes.screenBrightness.toDouble())
                    }

                    GestureMode.VOLUME -> {
                        val delta = distanceY / container.height * 1.45f
                        val manager = activity.getSystemService(Context.AUDIO_SERVICE)
                            as AudioManager
                        val stream = AudioManager.STREAM_MUSIC
                        // The fractional delta is scaled to the stream's step count and rounded on
                        // each scroll event. For example, with 15 steps a delta of 0.145 adds
                        // 2.175 steps, which rounds to 2. `coerceAtLeast(1)` keeps the later
                        // division nonzero.
                        val maximum = manager.getStreamMaxVolume(stream).coerceAtLeast(1)
                        val next = (manager.getStreamVolume(stream) + delta * maximum)
                            .roundToInt().coerceIn(0, maximum)
                        manager.setStreamVolume(stream, next, 0)
                        // Volume is reported as a 0..1 fraction of the maximum step, matching the
                        // brightness event's range.
                        emitGestureValue("gesture_volume", next.toDouble() / maximum)
                    }

                    GestureMode.NONE -> return false
                }
                return true
            }

            // A double tap seeks 10 s back on the left half and 10 s forward on the right half,
            // clamped to the valid range. It is swallowed while interaction is locked.
            override fun onDoubleTap(event: MotionEvent): Boolean {
                if (interactionLocked) return true
                val largeGap = if (event.x < container.width / 2f) -10_000L else 10_000L
                // While the duration is unknown, Long.MAX_VALUE stands in as the upper bound, so a
                // forward seek is not clamped at all.
                val duration = player.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                val target = (player.currentPosition + largeGap).coerceIn(0L, duration)
                player.seekTo(target)
                emit(
                    "gesture_seek",
                    mapOf("value" to largeGap.toDouble() / 1000.0, "position_ms" to player.currentPosition),
                )
                return true
            }
        }
    )

    /**
     * CENTER_BLOCKED is not a gesture in itself. It claims vertical drags in the center that are
     * not downward dock drags, so they are consumed without any effect.
     */
    enum class GestureMode {
        NONE,
        DOCK,
        BRIGHTNESS,
        VOLUME,
        CENTER_BLOCKED,
    }

    /**
     * The buffer sizes feed DefaultLoadControl in `init`, the tick intervals feed
     * `positionTicker`, and the remaining values are thresholds for retries, network recovery and
     * performance reports.
     */
    companion object {
        private const val DROPPED_FRAME_DEGRADE_THRESHOLD = 8
        private const val LONG_REBUFFER_DEGRADE_MS = 12_000L
        private const val MAX_AUTOMATIC_RETRIES = 3
        private const val MAX_BUFFER_MS = 75_000
        private const val MIN_BUFFER_MS = 20_000
        private const val MIN_NETWORK_RECOVERY_INTERVAL_MS = 1_200L
        private const val NETWORK_RECOVERY_GRACE_MS = 350L
        private const val PERFORMANCE_WINDOW_MS = 6_000L
        private const val PLAYBACK_START_BUFFER_MS = 2_500
        private const val POSITION_TICK_ACTIVE_MS = 1_000L
        private const val POSITION_TICK_IDLE_MS = 12_000L
        private const val POSITION_TICK_PIP_MS = 2_000L
        private const val REBUFFER_START_BUFFER_MS = 6_000
    }

    /**
     * Dart ints arrive as Int or Long depending on size. Masking to the low 32 bits and converting
     * to Int turns an opaque color such as 4278190080 (0xFF000000) into the signed ARGB int
     * -16777216. Missing or non-numeric values give the fallback.
     */
    private fun argbArgument(call: MethodCall, key: String, fallback: Int): Int {
        return call.argument<Number>(key)?.toLong()?.and(0xFFFF_FFFFL)?.toInt() ?: fallback
    }

    /**
     * Drops any region suffix after '-' or '_', then maps two- and three-letter variants to one
     * three-letter code. For example, "pt-BR" becomes "por" and "zh_Hant" becomes "zho", while
     * unlisted codes such as "nl" pass through as is, and null becomes "".
     */
    private fun normalizedOfflineLanguage(value: String?): String = value.orEmpty().trim()
        .lowercase()
        .substringBefore('-')
        .substringBefore('_')
        .let { language ->
            when (language) {
                "en", "eng" -> "eng"
                "id", "ind" -> "ind"
                "ms", "msa", "may" -> "msa"
                "ja", "jpn" -> "jpn"
                "ko", "kor" -> "kor"
                "zh", "zho", "chi" -> "zho"
                "hi", "hin" -> "hin"
                "ar", "ara" -> "ara"
                "es", "spa" -> "spa"
                "pt", "por" -> "por"
                "fr", "fra", "fre" -> "fra"
                "de", "deu", "ger" -> "deu"
                "it", "ita" -> "ita"
                "vi", "vie" -> "vie"
                "th", "tha" -> "tha"
                "ru", "rus" -> "rus"
                "pl", "pol" -> "pol"
                "tl", "tgl", "fil" -> "tgl"
                else -> language
            }
        }

    /**
     * Used only for verified offline MKVs. It picks the first supported text track whose
     * normalized language equals the preference, or else the last supported track, and installs an
     * override for it unless that track is already selected. An empty preference matches a track
     * with no language.
     */
    private fun applyVerifiedOfflineSubtitleSelection(tracks: Tracks) {
        if (released || !verifiedOfflineMkv || applyingOfflineTextOverride) return
        val requested = preferredSubtitleLanguage.trim().lowercase()
        // With subtitles turned off, the disable written by `setPreferredSubtitleLanguage` is left
        // in place.
        if (requested == "__off__") return
        val preferred = normalizedOfflineLanguage(preferredSubtitleLanguage)
        val textGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        if (textGroups.isEmpty()) return

        // Candidates keep group order and track order, so "first match" and the `last()` fallback
        // depend on the order in which the container lists its tracks.
        val candidates = textGroups.flatMap { group ->
            (0 until group.length)
                .filter { trackIndex -> group.isTrackSupported(trackIndex) }
                .map { trackIndex -> group to trackIndex }
        }
        if (candidates.isEmpty()) {
            media3Diagnostics.event("offline_subtitle_selection", "no_supported_text_tracks")
            Log.w("AlravoSubtitle", "offline_no_supported_text_track groups=${textGroups.size}")
            return
        }

        val selected = candidates.firstOrNull { (group, trackIndex) ->
            normalizedOfflineLanguage(
                group.getTrackFormat(trackIndex).language
            ) == preferred
        } ?: candidates.last()
        val (group, trackIndex) = selected
        val trackGroup = group.mediaTrackGroup
        // Returning here when the track is already selected stops repeated `onTracksChanged` calls
        // from rewriting the parameters.
        if (group.isTrackSelected(trackIndex)) return
        applyingOfflineTextOverride = true
        try {
            // The text type is re-enabled and earlier text overrides are cleared so that exactly
            // one override is left. The cast relies on the player's default track selector, which
            // uses DefaultTrackSelector.Parameters.
            player.trackSelectionParameters =
                (player.trackSelectionParameters as DefaultTrackSelector.Parameters)
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .addOverride(
                        TrackSelectionOverride(trackGroup, ImmutableList.of(trackIndex))
                    )
                    .build()
            val language = trackGroup.getFormat(trackIndex).language.orEmpty()
            media3Diagnostics.event(
                "offline_subtitle_selection",
                "selected=$trackIndex language=${language.take(20)} preferred=${preferred.take(20)} supported=${candidates.size}"
            )
            Log.i("AlravoSubtitle", "offline_selected index=$trackIndex preferred=$preferred track_language=${language.take(20)}")
        } finally {
            applyingOfflineTextOverride = false
        }
    }

    /**
     * Runs on the daemon thread started by `maybeStartOfflineVttFallback`. ffmpeg converts the
     * source's first subtitle stream to WebVTT in a partial file, which is size- and
     * header-checked and then renamed. The file, or null on any failure, is posted to the main
     * thread.
     */
    private fun runOfflineSubtitleExtraction(uri: String, generation: Int) {
        // Each step sets the reason before it throws, so the log names the failing step.
        // Exceptions from other calls keep "extract_failed".
        var failureReason = "extract_failed"
        val extracted: File? = try {
            val sourceUri = Uri.parse(uri)
            // The cache key is the first 12 bytes of the URI's SHA-256, written as 24 hex
            // characters. Adding viewId and generation to the name keeps concurrent views and
            // successive loads from sharing a file.
            val digest = MessageDigest.getInstance("SHA-256").digest(uri.toByteArray(Charsets.UTF_8))
            val cacheKey = digest.take(12).joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
            val cacheDir = File(activity.applicationContext.cacheDir, "offline_mkv_subtitles")
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw IllegalStateException("cache_dir_unavailable")
            }
            // The validated result is published under this name. Until then, ffmpeg writes only to
            // the partial path, which is removed first if a stale copy is present.
            val output = File(cacheDir, "$cacheKey-$viewId-$generation.vtt")
            val partial = File(cacheDir, "$cacheKey-$viewId-$generation.partial.vtt")
            if (partial.exists()) {
                partial.delete()
            }
            val descriptor = activity.contentResolver.openFileDescriptor(sourceUri, "r")
                ?: throw IllegalStateException("source_fd_unavailable")
            // `use` keeps the descriptor open while ffmpeg reads through the /proc/self/fd path
            // and closes it afterwards, whether or not the run succeeded.
            descriptor.use {
                val arguments = arrayOf(
                    "-nostdin", "-hide_banner", "-loglevel", "error", "-y",
                    "-i", "/proc/self/fd/" + descriptor.fd,
                    "-map", "0:s:0", "-c:s", "webvtt", "-f", "webvtt",
                    partial.absolutePath,
                )
                // `ffmpegExecute` runs synchronously on this thread, so the return code can be
                // checked on the next line.
                val session = FFmpegSession.create(arguments)
                FFmpegKitConfig.ffmpegExecute(session)
                if (!ReturnCode.isSuccess(session.returnCode)) {
                    failureReason = "ffmpeg_return_failed"
                    throw IllegalStateException("ffmpeg_return_failed")
                }
            }
            // Outputs below 7 bytes or above 16 MiB are rejected before the header is read.
            if (!partial.isFile || partial.length() < 7L || partial.length() > 16L * 1024L * 1024L) {
                failureReason = "invalid_vtt_bytes"
                throw IllegalStateException("invalid_vtt_bytes")
            }
            // Up to 12 bytes are read, which is enough for an optional byte order mark plus the
            // "WEBVTT" signature. An empty read yields "" and fails the check.
            val header = FileInputStream(partial).use { stream ->
                val buffer = ByteArray(12)
                val read = stream.read(buffer)
                if (read <= 0) "" else String(buffer, 0, read, Charsets.UTF_8)
            }
            // Skip a UTF-8 byte order mark before checking the WebVTT signature.
            val body = if (header.startsWith("\ufeff")) header.substring(1) else header
            if (!body.startsWith("WEBVTT")) {
                failureReason = "invalid_vtt_header"
                throw IllegalStateException("invalid_vtt_header")
            }
            if (output.exists()) {
                output.delete()
            }
            // Any existing output is deleted first so the rename can replace it. A failed rename
            // is reported as its own reason.
            if (!partial.renameTo(output)) {
                failureReason = "cache_rename_failed"
                throw IllegalStateException("cache_rename_failed")
            }
            output
        } catch (error: Exception) {
            Log.w("AlravoSubtitle", "offline_fallback_failed reason=$failureReason", error)
            null
        }
        // The result is posted even when it is null. `finishOfflineSubtitleExtraction` then
        // ignores it, leaving `offlineVttFallbackStarted` set, so this load does not try again.
        playerView.post { finishOfflineSubtitleExtraction(uri, generation, extracted) }
    }

    /**
     * Runs on the main thread. It drops the result if the view was released, the source is no
     * longer an offline MKV, a newer load happened, the URL changed or the file is missing.
     * Otherwise it replaces the item's sidecar list with the VTT and re-prepares at the current
     * position, keeping playWhenReady.
     */
    private fun finishOfflineSubtitleExtraction(
        uri: String,
        generation: Int,
        file: File?,
    ) {
        if (
            released ||
            !verifiedOfflineMkv ||
            generation != offlineVttLoadGeneration ||
            lastKnownUrl != uri ||
            file == null ||
            !file.isFile
        ) {
            return
        }
        // With no current item there is nothing to rebuild, and the attached flag stays false.
        val provisional = player.currentMediaItem ?: return
        // The flag is set before the item is swapped, so a second result arriving for the same
        // generation is ignored.
        if (offlineVttFallbackAttached) return
        offlineVttFallbackAttached = true
        val preferred = normalizedOfflineLanguage(preferredSubtitleLanguage)
        // The language is the normalized preference, or "und" when it is empty, and the default
        // flag lets the track selector pick it.
        val fallback = MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(file))
            .setMimeType("text/vtt")
            .setLanguage(preferred.ifEmpty { "und" })
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .setLabel("Offline subtitle")
            .build()
        val startPosition = player.currentPosition.coerceAtLeast(0L)
        val playWhenReady = player.playWhenReady

        // `setSubtitleConfigurations` replaces the whole list, so the VTT becomes the item's only
        // sidecar.
        val updated = provisional.buildUpon()
            .setSubtitleConfigurations(listOf(fallback))
            .build()
        // This makes the next `onTracksChanged` with text groups reapply the language preference
        // to the rebuilt item.
        subtitleTrackSelectionPending = true
        player.setMediaItem(updated, startPosition)
        player.prepare()
        player.playWhenReady = playWhenReady
        Log.i("AlravoSubtitle", "offline_fallback_attached bytes=${file.length()}")
    }

    /**
     * Validation comes first, and a thrown exception reaches Flutter as "native_player_error"
     * through `onMethodCall`. Per-media state is reset before the new item is built, and the
     * language, style, speed, prepare and autoplay are applied after `setMediaItem`.
     */
    private fun load(call: MethodCall) {
        val url = call.argument<String>("url")?.trim().orEmpty()
        val isVerifiedOfflineMkv = if (url.startsWith("content://")) {
            MuxBundleStore.INSTANCE.isRegisteredOutput(activity.applicationContext, url)
        } else {
            false
        }
        if (!url.startsWith("https://") && !isVerifiedOfflineMkv) {
            throw IllegalArgumentException("Only HTTPS or a verified ALRAVO offline MKV is allowed")
        }
        verifiedOfflineMkv = isVerifiedOfflineMkv
        // Bumping the generation makes any extraction still running for the previous load stale.
        offlineVttLoadGeneration++
        offlineVttFallbackStarted = false
        offlineVttFallbackAttached = false
        cancelPendingRetry()
        cancelPendingNetworkRecovery()
        networkRecoveryPending = false
        lastCueGroup = null
        // Clears the overlay so cues from the previous media do not stay on screen.
        fillSubtitleOverlay.setCues(emptyList())
        lastKnownUrl = url
        performanceSignalUrl = ""
        hasReachedReadyForCurrentMedia = false
        bufferingStartedAt = 0L
        retryAttempt = 0
        // A missing or negative start position resolves to 0.
        val resumePosition = call.argument<Number>("start_position_ms")
            ?.toLong()
            ?.takeIf { it >= 0L } ?: 0L
        // Only an explicit false turns autoplay off; a missing argument or null starts playback.
        val autoplay = call.argument<Any>("autoplay") != false

        val preferredLanguage = call.argument<String>("preferred_subtitle_language")
            .orEmpty()
        currentVideoId = call.argument<Number>("video_id")?.toInt() ?: 0
        sourceVideoWidth = 0
        sourceVideoHeight = 0
        preferredSubtitleLanguage = preferredLanguage.trim().lowercase()
        val playbackSpeed = (call.argument<Number>("playback_speed")?.toFloat() ?: 1.0f)
            .coerceIn(0.5f, 2.0f)
        setVideoFitMode(call.argument<String>("video_fit_mode").orEmpty())
        val sourceSubtitles = call.argument<List<Map<String, Any?>>>("subtitles").orEmpty()
        val subtitles = ArrayList<MediaItem.SubtitleConfiguration>(sourceSubtitles.size)
        subtitleCueEventCount = 0
        lastSubtitleCueCount = -1
        var rejectedSubtitles = 0
        // Duplicates are keyed by lowercase language, resolved mime type and URL. Repeated entries
        // are dropped silently and are not counted as rejected.
        val candidates = HashSet<String>(sourceSubtitles.size)
        sourceSubtitles.forEach { map ->
            val subtitleUrl = map["url"]?.toString()?.trim().orEmpty()
            // Only HTTPS subtitle sources are accepted.
            if (!subtitleUrl.startsWith("https://")) {
                rejectedSubtitles++
                return@forEach
            }
            val mimeType = resolveSubtitleMimeType(map["mime_type"]?.toString().orEmpty(), subtitleUrl)
            val language = map["language"]?.toString()?.trim().orEmpty()
            val key = "${language.lowercase()}|$mimeType|$subtitleUrl"
            if (candidates.add(key)) {
                // The raw preference is compared case-insensitively with each language. A match
                // gets the default selection flag unless subtitles are "__off__".
                subtitles.add(
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                        .setMimeType(mimeType)
                        .setLabel(map["label"]?.toString())
                        .setLanguage(language.ifEmpty { null })
                        .setSelectionFlags(
                            if (preferredLanguage != "__off__" &&
                                language.equals(preferredLanguage, ignoreCase = true)
                            ) {
                                C.SELECTION_FLAG_DEFAULT
                            } else {
                                0
                            }
                        )
                        .build()
                )
            }
        }
        // The preference is reapplied once text tracks appear, and offline MKVs are included even
        // without sidecars because their embedded tracks come from the container.
        subtitleTrackSelectionPending = subtitles.isNotEmpty() || isVerifiedOfflineMkv
        media3Diagnostics.event(
            "subtitle_manifest",
            "offered=${sourceSubtitles.size} accepted=${subtitles.size} rejected_non_https=$rejectedSubtitles preferred=${preferredLanguage.trim().lowercase().take(20)} mode=$videoFitMode"
        )

        val title = (call.argument<String>("title") ?: "").trim().ifEmpty { "ALRAVO Anime" }
        // Whole numbers print without decimals, so 12.0 becomes "Episode 12", and fractions lose
        // trailing zeros, so 12.5 stays "Episode 12.5". A missing or non-positive number falls
        // back to episode_key, then to "ALRAVO".
        val episodeLabel = call.argument<Number>("episode_number")
            ?.toDouble()
            ?.takeIf { it > 0.0 }
            ?.let { number ->
                val text = if (number % 1.0 == 0.0) {
                    number.toInt().toString()
                } else {
                    number.toString().trimEnd('0').trimEnd('.')
                }
                "Episode $text"
            }
            ?: (call.argument<String>("episode_key") ?: "").trim().ifEmpty { "ALRAVO" }
        val quality = (call.argument<String>("quality") ?: "").trim()
        val artist = listOf(episodeLabel, quality).filter { value -> value.isNotEmpty() }
            .joinToString(" \u2022 ")
        val poster = (call.argument<String>("poster_url") ?: "").trim()
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist.ifEmpty { "ALRAVO" })
            .apply {
                // Only an HTTPS poster becomes artwork in the media metadata. The notification
                // bridge receives the trimmed string as given.
                if (poster.startsWith("https://")) {
                    setArtworkUri(Uri.parse(poster))
                }
            }
            .build()
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setSubtitleConfigurations(subtitles)
            .setMediaMetadata(metadata)
            .build()
        // The resume position is set with the item, so preparing starts loading there instead of
        // at 0.
        player.setMediaItem(mediaItem, resumePosition)
        notificationBridge.updateMedia(
            call.argument<Number>("anime_id")?.toInt() ?: 0,
            currentVideoId,
            call.argument<String>("episode_key").orEmpty(),
            title,
            artist,
            poster,
        )
        // Clearing the last language forces `setPreferredSubtitleLanguage` to rewrite the selector
        // for the new item.
        lastPreferredSubtitleLanguage = null
        setPreferredSubtitleLanguage(preferredLanguage)
        applySubtitleStyle(call)
        player.setPlaybackSpeed(playbackSpeed)
        // Preparing after the subtitle, style and speed settings means the first track selection
        // already sees the language preference.
        player.prepare()
        player.playWhenReady = autoplay
        playerView.contentDescription = title
    }

    /**
     * A recognized file extension in the URL path takes precedence over the declared type.
     * Parameters after ';' are dropped, and anything unrecognized becomes "text/vtt". For example,
     * a path ending in ".SRT" gives "application/x-subrip" even when "text/vtt" is declared.
     */
    private fun resolveSubtitleMimeType(mimeType: String, url: String): String {
        val declared = mimeType.trim().lowercase().substringBefore(';').trim()
        // `Uri.path` leaves out the query and fragment; the fallback strips them by hand if
        // parsing throws.
        val path = try {
            Uri.parse(url).path?.lowercase() ?: ""
        } catch (_: Exception) {
            url.substringBefore('?').substringBefore('#').lowercase()
        }
        // Extensions are compared on the lowercased path, so ".SRT" and ".srt" resolve the same
        // way.
        if (path.endsWith(".srt")) return "application/x-subrip"
        if (path.endsWith(".ass") || path.endsWith(".ssa")) return "text/x-ssa"
        if (path.endsWith(".ttml") || path.endsWith(".dfxp")) return "application/ttml+xml"
        if (path.endsWith(".vtt")) return "text/vtt"
        return when (declared) {
            "application/x-subrip",
            "application/subrip",
            "application/srt",
            "text/srt",
            "text/x-srt" -> "application/x-subrip"
            "text/x-ssa",
            "text/ssa",
            "text/ass",
            "text/x-ass",
            "application/x-ssa",
            "application/x-ass",
            "application/ssa",
            "application/ass" -> "text/x-ssa"
            "application/ttml+xml",
            "application/ttml",
            "text/ttml" -> "application/ttml+xml"
            else -> "text/vtt"
        }
    }

    /**
     * Reads and clamps every style argument, using defaults for missing ones, stores them and
     * restyles both subtitle views. After the first call, the view update is skipped when nothing
     * changed.
     */
    private fun applySubtitleStyle(call: MethodCall) {
        val nextScale = (call.argument<Number>("subtitle_scale")?.toFloat() ?: 1f)
            .coerceIn(0.7f, 2.0f)
        val nextForeground = argbArgument(call, "subtitle_foreground_argb", Color.WHITE)
        val nextBackground = argbArgument(
            call,
            "subtitle_background_argb",
            0x99000000.toInt(),
        )
        // A missing edge type defaults to 1, and the value is clamped to the range from
        // EDGE_TYPE_NONE to EDGE_TYPE_DROP_SHADOW.
        val nextEdgeType = (
            call.argument<Number>("subtitle_edge_type")?.toInt() ?: 1
        ).coerceIn(CaptionStyleCompat.EDGE_TYPE_NONE, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW)
        val nextEdgeColor = argbArgument(call, "subtitle_edge_color_argb", Color.BLACK)
        // The bottom padding is a fraction of view height, clamped to 0.02..0.28.
        // `positionTextCues` reads the same value.
        val nextBottomPadding = (call.argument<Number>("subtitle_bottom_padding_fraction")
            ?.toFloat() ?: 0.08f).coerceIn(0.02f, 0.28f)
        val nextTypeface = when (
            call.argument<String>("subtitle_font_family")?.trim()?.lowercase()
        ) {
            "serif" -> Typeface.SERIF
            "monospace" -> Typeface.MONOSPACE
            else -> Typeface.SANS_SERIF
        }
        // Typefaces compare by reference, which works here because only the three shared Typeface
        // constants are ever stored.
        if (subtitleStyleInitialized &&
            subtitleScale == nextScale &&
            subtitleForeground == nextForeground &&
            subtitleBackground == nextBackground &&
            subtitleEdgeType == nextEdgeType &&
            subtitleEdgeColor == nextEdgeColor &&
            subtitleBottomPadding == nextBottomPadding &&
            subtitleTypeface == nextTypeface
        ) return
        subtitleScale = nextScale
        subtitleForeground = nextForeground
        subtitleBackground = nextBackground
        subtitleEdgeType = nextEdgeType
        subtitleEdgeColor = nextEdgeColor
        subtitleBottomPadding = nextBottomPadding
        subtitleTypeface = nextTypeface
        subtitleStyleInitialized = true
        applySubtitleStyleToView()
    }

    /**
     * Applies the stored style to both the native subtitle view and the fill overlay, ignoring
     * styles and font sizes embedded in the subtitle file. It then redraws the last cue group so
     * the change shows at once.
     */
    private fun applySubtitleStyleToView() {
        val traced = uiTrace.begin("subtitle_style")
        try {
            // `playerView.subtitleView` can be null, and a null entry is skipped.
            arrayListOf(playerView.subtitleView, fillSubtitleOverlay).forEach { candidate ->
                val subtitleView = candidate ?: return@forEach
                subtitleView.setViewType(SubtitleView.VIEW_TYPE_CANVAS)
                subtitleView.setApplyEmbeddedStyles(false)
                subtitleView.setApplyEmbeddedFontSizes(false)
                // The text size is a fraction of view height. For example, scale 1.5 gives
                // 0.07995.
                subtitleView.setFractionalTextSize(subtitleScale * 0.0533f)
                subtitleView.setBottomPaddingFraction(subtitleBottomPadding)
                subtitleView.setStyle(
                    CaptionStyleCompat(
                        subtitleForeground,
                        subtitleBackground,
                        Color.TRANSPARENT,
                        subtitleEdgeType,
                        subtitleEdgeColor,
                        subtitleTypeface,
                    )
                )
                subtitleView.requestLayout()
                subtitleView.invalidate()
            }
            // Re-apply the current cue group so style changes also show on a paused frame.
            lastCueGroup?.let { applyAuthoritativeCueColor(it) }
        } finally {
            uiTrace.end(traced)
        }
    }

    /**
     * The native subtitle view is visible only outside compact mode and outside fill, while the
     * overlay is visible only in fill outside compact, so compact mode hides both. When the
     * overlay becomes visible it is filled with the last cues, or cleared if there are none.
     */
    private fun updateSubtitleViewportMode() {
        val traced = uiTrace.begin("subtitle_viewport")
        try {
            val filledPlayback = !compactMode && videoFitMode == "fill"
            val nativeSubtitleView = playerView.subtitleView
            // `filledPlayback` already excludes compact mode, so the compact check here covers
            // compact mode in any fit mode.
            val nativeSubtitleVisibility = if (compactMode || filledPlayback) View.GONE else View.VISIBLE
            if (nativeSubtitleView != null && nativeSubtitleView.visibility != nativeSubtitleVisibility) {
                nativeSubtitleView.visibility = nativeSubtitleVisibility
            }

            val fillSubtitleVisibility = if (filledPlayback) View.VISIBLE else View.GONE
            val overlayPreviouslyHidden = fillSubtitleOverlay.visibility != View.VISIBLE
            if (fillSubtitleOverlay.visibility != fillSubtitleVisibility) {
                fillSubtitleOverlay.visibility = fillSubtitleVisibility
            }
            media3Diagnostics.event(
                "subtitle_viewport",
                "mode=$videoFitMode compact=$compactMode overlay_visible=$filledPlayback native_visible=${playerView.subtitleView?.visibility == View.VISIBLE}"
            )
            // Only a hidden-to-visible change refills the overlay, because while visible it is
            // kept current by `applyAuthoritativeCueColor`.
            if (filledPlayback && overlayPreviouslyHidden) {
                lastCueGroup?.let { cueGroup -> applyAuthoritativeCueColor(cueGroup) }
                    ?: fillSubtitleOverlay.setCues(emptyList())
            }
        } finally {
            uiTrace.end(traced)
        }
    }

    /**
     * Moves text cues to honor a bottom padding that differs from the default. Bitmap cues and
     * cues without a line are untouched. A fractional line is shifted by the difference, so
     * padding 0.2 moves 0.85 to 0.73. Other line types become fraction 1 minus padding, anchored
     * at the cue's end.
     */
    private fun positionTextCues(cues: List<Cue>): List<Cue> {
        // Returning the same list instance lets `applyAuthoritativeCueColor` detect "no change"
        // with a reference check.
        if (subtitleBottomPadding == DEFAULT_SUBTITLE_PADDING) return cues
        var changed = false
        val adjusted = cues.map { cue ->
            if (cue.bitmap != null || cue.line == Cue.DIMEN_UNSET) return@map cue
            // Any cue that reaches this point counts as changed, even when its computed line would
            // come out the same.
            changed = true
            cue.buildUpon().apply {
                if (cue.lineType == Cue.LINE_TYPE_FRACTION) {
                    setLine(
                        (cue.line + DEFAULT_SUBTITLE_PADDING - subtitleBottomPadding)
                            .coerceIn(0.02f, 0.98f),
                        Cue.LINE_TYPE_FRACTION,
                    )
                } else {
                    setLine(1f - subtitleBottomPadding, Cue.LINE_TYPE_FRACTION)
                    setLineAnchor(Cue.ANCHOR_TYPE_END)
                }
            }.build()
        }
        // If every cue was skipped, the original list is returned so the reference check still
        // holds.
        return if (changed) adjusted else cues
    }

    /**
     * "original" mode shows the video at its source size, scaled down only when it does not fit.
     * For example, 1920×1080 in a 1280×720 view gives scale 0.667 and a 1280×720 frame, while
     * 640×360 keeps scale 1 and stays 640×360. Without known sizes the frame fills its parent.
     */
    private fun applyOriginalVideoSize(contentFrame: AspectRatioFrameLayout?) {
        if (contentFrame == null) return
        val availableWidth = playerView.width.takeIf { it > 0 } ?: container.width
        val availableHeight = playerView.height.takeIf { it > 0 } ?: container.height
        if (sourceVideoWidth <= 0 || sourceVideoHeight <= 0 ||
            availableWidth <= 0 || availableHeight <= 0
        ) {
            setContentFrameSizeIfChanged(contentFrame, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            return
        }
        // The scale is capped at 1, so the video is never enlarged past its source size.
        val displayScale = min(
            1f,
            min(
                availableWidth.toFloat() / sourceVideoWidth,
                availableHeight.toFloat() / sourceVideoHeight,
            ),
        )
        setContentFrameSizeIfChanged(
            contentFrame,
            max(1, (sourceVideoWidth * displayScale).roundToInt()),
            max(1, (sourceVideoHeight * displayScale).roundToInt()),
        )
    }

    /**
     * Skips writing layout params that already have the same size and centered gravity, avoiding a
     * relayout. `uiTrace` records whether each request was a duplicate or a change.
     */
    private fun setContentFrameSizeIfChanged(
        contentFrame: AspectRatioFrameLayout?,
        width: Int,
        height: Int,
    ) {
        val target = contentFrame ?: return
        val current = target.layoutParams as? FrameLayout.LayoutParams
        // Params of another type, or none, always count as changed and are replaced with centered
        // FrameLayout params.
        if (current != null &&
            current.width == width &&
            current.height == height &&
            current.gravity == Gravity.CENTER
        ) {
            uiTrace.record(UiTrace.GEOMETRY_DUPLICATE)
            return
        }
        uiTrace.record(UiTrace.GEOMETRY_CHANGED)
        if (hotPathTraceEnabled) {
            Trace.beginSection("ALRAVO:HOT918:layoutparams_change")
        }
        try {
            target.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
        } finally {
            if (hotPathTraceEnabled) {
                Trace.endSection()
            }
        }
    }

    /**
     * Repositions cues and applies the color policy. A non-white foreground overrides every
     * colored span, and with a white foreground any embedded foreground or background spans are
     * removed, so the configured style shows. The overlay receives the cues only in fill mode.
     */
    private fun applyAuthoritativeCueColor(cueGroup: CueGroup) {
        val baseCues = positionTextCues(cueGroup.cues)
        // White is treated as "no custom color", so a user-picked white cannot be told apart from
        // the default.
        val hasCustomColor = subtitleForeground != Color.WHITE
        // `hasEmbeddedColor` is computed only without a custom color, because a custom color
        // rewrites every text cue anyway.
        val hasEmbeddedColor = !hasCustomColor && baseCues.any { cue ->
            (cue.text as? Spanned)?.let { text ->
                text.getSpans(0, text.length, ForegroundColorSpan::class.java).isNotEmpty() ||
                    text.getSpans(0, text.length, BackgroundColorSpan::class.java).isNotEmpty()
            } == true
        }
        // When nothing needs recoloring, the native view is written only if `positionTextCues`
        // returned a new list.
        if (!hasCustomColor && !hasEmbeddedColor) {
            if (baseCues !== cueGroup.cues) {
                playerView.subtitleView?.setCues(baseCues)
            }
            if (videoFitMode == "fill") {
                fillSubtitleOverlay.setCues(baseCues)
            }
            return
        }
        // Each cue is processed on its own. Bitmap-only cues, which have no text, and cues without
        // color spans under the default color pass through unchanged.
        val effectiveCues = buildList(baseCues.size) {
            baseCues.forEach { cue ->
                val text = cue.text
                if (text == null) {
                    add(cue)
                    return@forEach
                }
                val hasSpans = (text as? Spanned)?.let { spanned ->
                    spanned.getSpans(0, spanned.length, ForegroundColorSpan::class.java).isNotEmpty() ||
                        spanned.getSpans(0, spanned.length, BackgroundColorSpan::class.java).isNotEmpty()
                } == true
                if (!hasCustomColor && !hasSpans) {
                    add(cue)
                    return@forEach
                }
                // Copying into a SpannableString lets spans be removed without changing the cue
                // text the player delivered.
                val styled = SpannableString(text)
                styled.getSpans(0, styled.length, ForegroundColorSpan::class.java)
                    .forEach(styled::removeSpan)
                styled.getSpans(0, styled.length, BackgroundColorSpan::class.java)
                    .forEach(styled::removeSpan)
                // The custom color is applied over the full text length. Empty text gets no span.
                if (styled.isNotEmpty() && hasCustomColor) {
                    styled.setSpan(
                        ForegroundColorSpan(subtitleForeground),
                        0,
                        styled.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                // Clearing the bitmap makes sure the rebuilt cue renders as text only.
                add(cue.buildUpon().setText(styled).setBitmap(null).build())
            }
        }
        // Media3's own PlayerView may also set cues on this view; because this runs from a posted
        // callback after `onCues`, the restyled cues are written afterwards.
        playerView.subtitleView?.setCues(effectiveCues)
        // In fill mode the native subtitle view is hidden and the overlay shows the cues.
        if (videoFitMode == "fill") {
            fillSubtitleOverlay.setCues(effectiveCues)
        }
    }

    /**
     * Maps the fit mode to a resize mode: fill → ZOOM, stretch → FILL, anything else → FIT.
     * "original" sizes the content frame explicitly, while every other mode makes it fill its
     * parent. The subtitle viewport is then updated to match.
     */
    private fun updateVideoResizeMode() {
        Trace.beginSection("ALRAVO:videoResize")
        try {
            val contentFrame = playerView.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
            // The resize mode is written only when it differs, so repeated calls do not touch the
            // view.
            val nextResizeMode = when (videoFitMode) {
                "fill" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                "stretch" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            if (playerView.resizeMode != nextResizeMode) {
                playerView.resizeMode = nextResizeMode
            }
            // The content frame lookup can return null, and both size helpers tolerate that.
            when (videoFitMode) {
                "original" ->
                    applyOriginalVideoSize(contentFrame)
                else -> setContentFrameSizeIfChanged(
                    contentFrame,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            }
            updateSubtitleViewportMode()
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it resets any gesture in progress and
     * starts a 3.5 s grace period with a fresh dropped-frame window, so frames dropped during the
     * size change are not reported.
     */
    private fun setCompactMode(enabled: Boolean) {
        if (compactMode == enabled) return
        compactMode = enabled
        media3Diagnostics.event("mini_player", "enabled=$enabled")
        gestureMode = GestureMode.NONE
        dockDragActive = false
        dockDragProgress = 0f
        // While the grace period lasts, `checkVideoPerformance` only moves its baseline forward.
        performanceGraceUntil = SystemClock.elapsedRealtime() + 3_500L
        resetVideoPerformanceWindow()
        // Compact mode hides and disables the controller. Leaving compact mode turns the
        // controller back on only if interaction is not locked.
        if (enabled) {
            playerView.hideController()
            playerView.useController = false
        } else {
            playerView.useController = !interactionLocked
            if (!interactionLocked) playerView.showController()
        }
        updateSubtitleViewportMode()
    }

    /**
     * Stores the flag, logs the change and refreshes the resize mode and subtitle viewport.
     */
    private fun setFullscreenVideoMode(enabled: Boolean) {
        fullscreenVideoMode = enabled
        media3Diagnostics.event("fullscreen", "enabled=$enabled")
        updateVideoResizeMode()
    }

    /**
     * The mode is trimmed and lowercased, so " FILL " becomes "fill"; unknown or empty values
     * become "fit".
     */
    private fun setVideoFitMode(mode: String) {
        videoFitMode = when (mode.trim().lowercase()) {
            "fill", "stretch", "original" -> mode.trim().lowercase()
            else -> "fit"
        }
        updateVideoResizeMode()
    }

    /**
     * Does nothing if the state is unchanged. Any gesture in progress is dropped, and the
     * controller stays disabled while locked or compact. The touch listener swallows all events
     * while locked.
     */
    private fun setInteractionLocked(enabled: Boolean) {
        if (interactionLocked == enabled) return
        interactionLocked = enabled
        gestureMode = GestureMode.NONE
        dockDragActive = false
        dockDragProgress = 0f
        playerView.hideController()
        // The controller is hidden before it is re-enabled so the visible state starts from a
        // known point.
        playerView.useController = !compactMode && !interactionLocked
        if (!interactionLocked && !compactMode) {
            playerView.showController()
        }
    }

    /**
     * Normalizes and stores the preference. If it matches what was last written, only the offline
     * selection and fallback are re-checked. Otherwise text overrides are cleared, text is
     * disabled for "__off__", and it is enabled with the new preferred language for anything else.
     */
    private fun setPreferredSubtitleLanguage(language: String) {
        val normalized = language.trim().lowercase()
        preferredSubtitleLanguage = normalized
        // Repeated calls with the same language skip rewriting the selector, which would otherwise
        // produce another track selection.
        if (lastPreferredSubtitleLanguage == normalized) {
            if (verifiedOfflineMkv) {
                applyVerifiedOfflineSubtitleSelection(player.currentTracks)
                maybeStartOfflineVttFallback()
            }
            return
        }
        lastPreferredSubtitleLanguage = normalized

        // An empty preference enables text without replacing the preferred text language, so the
        // value kept from earlier parameters still applies.
        player.trackSelectionParameters =
            (player.trackSelectionParameters as DefaultTrackSelector.Parameters)
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .apply {
                    if (normalized == "__off__") {
                        setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    } else {
                        setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        if (normalized.isNotEmpty()) {
                            setPreferredTextLanguage(normalized)
                        }
                    }
                }
                .build()
        media3Diagnostics.event("subtitle_policy", "preferred=${normalized.take(20)} text_disabled=${normalized == "__off__"}")
        if (verifiedOfflineMkv) {
            applyVerifiedOfflineSubtitleSelection(player.currentTracks)
            maybeStartOfflineVttFallback()
        }
        // Restyling is posted so it runs after any subtitle view changes caused by the new
        // selection, and it is skipped if the view was released in between.
        playerView.post {
            if (!released) {
                applySubtitleStyleToView()
            }
        }
    }

    /**
     * With both the stored flag and the live check usable, a recovery is scheduled. Otherwise the
     * request is parked as pending, any error retry is cancelled, and "network_waiting" is sent
     * without a payload.
     */
    private fun requestNetworkRecovery() {
        if (networkUsable && systemNetworkUsable()) {
            scheduleNetworkRecovery()
        } else {
            networkRecoveryPending = true
            cancelPendingRetry()
            emit("network_waiting")
        }
    }

    /**
     * Appends the sample and trims old ones, always keeping at least two. For example, with
     * samples at 0, 50, 100 and 200 ms, trimming removes those older than 120 ms before 200 and
     * keeps 100 and 200.
     */
    private fun recordDockSample(event: MotionEvent) {
        val eventTimeMs = event.eventTime
        dockVelocitySamples.addLast(eventTimeMs to event.rawY)
        while (dockVelocitySamples.size > 2 &&
            eventTimeMs - dockVelocitySamples.first.first > 120L) {
            dockVelocitySamples.removeFirst()
        }
    }

    /**
     * Velocity is the Y change from the oldest to the newest sample, converted to dp per second
     * and clamped to ±2500; positive means downward. For example, 60 px over 40 ms at density 3
     * gives 500 dp/s. Fewer than two samples give 0.
     */
    private fun dockReleaseVelocityDpPerSecond(): Double {
        if (dockVelocitySamples.size < 2) return 0.0
        val first = dockVelocitySamples.first
        val last = dockVelocitySamples.last
        val elapsedMs = (last.first - first.first).coerceAtLeast(1L)
        val density = activity.resources.displayMetrics.density.coerceAtLeast(1f)
        // The elapsed time was forced to at least 1 ms above, so samples with the same timestamp
        // cannot divide by zero.
        return ((last.second - first.second) * 1000.0 / elapsedMs / density)
            .coerceIn(-2_500.0, 2_500.0)
    }

    /**
     * Stores the newest progress and queues at most one frame callback. The callback sends the
     * value current when it runs, and only if the dock drag is still active.
     */
    private fun emitDockDrag(progress: Double) {
        pendingDockDragValue = progress.coerceIn(0.0, 1.0)
        // Later calls in the same frame only update `pendingDockDragValue`.
        if (dockDragFrameScheduled) return
        dockDragFrameScheduled = true
        // Coalesce dock drag updates to at most one event per frame.
        Choreographer.getInstance().postFrameCallback {
            dockDragFrameScheduled = false
            if (!released && dockDragActive && gestureMode == GestureMode.DOCK) {
                emit("dock_drag", mapOf("value" to pendingDockDragValue.coerceIn(0.0, 1.0)))
            }
        }
    }

    /**
     * Drops events that come within 80 ms of the last one sent. A dropped value is not sent later,
     * so the final step of a drag can go unreported.
     */
    private fun emitGestureValue(type: String, value: Double) {
        val now = SystemClock.uptimeMillis()
        if (now - lastGestureEmitAt < 80L) return
        lastGestureEmitAt = now
        emit(type, mapOf("value" to value.coerceIn(0.0, 1.0)))
    }

    /**
     * All events go through here. It does nothing after release and adds "type" and "video_id"
     * before the payload. Every Trace section opened here is closed in a matching finally block,
     * so the sections stay balanced even if the channel call throws.
     */
    private fun emit(type: String, payload: Map<String, Any> = emptyMap()) {
        if (released) return
        if (hotPathTraceEnabled) {
            Trace.beginSection("ALRAVO:HOT918:emit_to_flutter")
        }
        try {
            val section = if (hotPathTraceEnabled) {
                when (type) {
                    "playing", "buffering", "ended", "ready" -> "ALRAVO:HOT9182:event:playback"
                    "controller_visibility" -> "ALRAVO:HOT9182:event:controls"
                    "performance_degraded",
                    "error",
                    "stall_recovery",
                    "recovering",
                    "network_waiting" -> "ALRAVO:HOT9182:event:recovery"
                    "dock_drag", "dock_drag_end" -> "ALRAVO:HOT9182:event:dock"
                    "position" -> "ALRAVO:HOT9182:event:position"
                    "lifecycle_resumed" -> "ALRAVO:HOT9182:event:lifecycle"
                    else -> "ALRAVO:HOT9182:event:other"
                }
            } else {
                null
            }
            if (section != null) {
                Trace.beginSection(section)
            }
            try {
                if (hotPathTraceEnabled) {
                    Trace.beginSection("ALRAVO:HOT9182:payload_build")
                }
                // The payload is added after the fixed keys, so a payload key named "type" or
                // "video_id" would replace them.
                val event = try {
                    HashMap<String, Any>().apply {
                        put("type", type)
                        put("video_id", currentVideoId)
                        putAll(payload)
                    }
                } finally {
                    if (hotPathTraceEnabled) {
                        Trace.endSection()
                    }
                }
                if (hotPathTraceEnabled) {
                    Trace.beginSection("ALRAVO:HOT9182:channel_invoke")
                }
                try {
                    // No result callback is passed, so the Dart side's reply, or the lack of one,
                    // is ignored.
                    channel.invokeMethod("onPlayerEvent", event, null)
                } finally {
                    if (hotPathTraceEnabled) {
                        Trace.endSection()
                    }
                }
            } finally {
                if (section != null) {
                    Trace.endSection()
                }
            }
        } finally {
            if (hotPathTraceEnabled) {
                Trace.endSection()
            }
        }
    }

    /**
     * Reports a long rebuffer once per source. Buffering must have started after the first READY,
     * must have lasted at least 12 s, and playback must still be intended.
     */
    private fun checkLongRebuffer() {
        if (released || !hasReachedReadyForCurrentMedia || bufferingStartedAt <= 0L ||
            player.playbackState != Player.STATE_BUFFERING || !player.playWhenReady ||
            performanceSignalUrl == lastKnownUrl || lastKnownUrl.isBlank()) {
            return
        }
        // Because the ticker calls this about every second while buffering with intent to play, a
        // 12 s stall is reported within about a tick after the threshold is reached.
        val durationMs = SystemClock.elapsedRealtime() - bufferingStartedAt
        if (durationMs < LONG_REBUFFER_DEGRADE_MS) return
        performanceSignalUrl = lastKnownUrl
        emit(
            "performance_degraded",
            mapOf("value" to durationMs.toDouble(), "reason" to "long_rebuffer")
        )
    }

    /**
     * Counts decoder-dropped buffers in windows of up to 6 s, checked at most every 2 s, and
     * reports once per source when a window reaches 8. For example, deltas of 3 and then 5 within
     * 6 s total 8 and trigger the report.
     */
    private fun checkVideoPerformance() {
        if (released || performanceSignalUrl == lastKnownUrl) return
        val now = SystemClock.elapsedRealtime()
        // During compact mode, a dock drag or the grace period, the baseline keeps moving forward,
        // so drops from those periods never count later.
        if (compactMode || dockDragActive || now < performanceGraceUntil) {
            val counters = player.videoDecoderCounters
            counters?.ensureUpdated()
            lastDroppedBufferCount = counters?.droppedBufferCount ?: lastDroppedBufferCount
            performanceWindowStartedAt = now
            droppedBuffersInWindow = 0
            return
        }
        // Checks closer than 2 s apart are skipped, except right after
        // `resetVideoPerformanceWindow` sets this value to 0.
        if (lastPerformanceCheckAt > 0L && now - lastPerformanceCheckAt < 2_000L) return
        lastPerformanceCheckAt = now
        val counters = player.videoDecoderCounters ?: return
        counters.ensureUpdated()
        val dropped = counters.droppedBufferCount.coerceAtLeast(0)
        // The difference is clamped to at least 0, so a cumulative counter that goes backwards
        // adds nothing instead of cancelling earlier drops.
        val delta = (dropped - lastDroppedBufferCount).coerceAtLeast(0)
        lastDroppedBufferCount = dropped
        // A window older than 6 s restarts with the current delta instead of adding to the old
        // total.
        if (performanceWindowStartedAt > 0L &&
            now - performanceWindowStartedAt <= PERFORMANCE_WINDOW_MS
        ) {
            droppedBuffersInWindow += delta
        } else {
            performanceWindowStartedAt = now
            droppedBuffersInWindow = delta
        }
        // The shared `performanceSignalUrl` is set before emitting, so none of the three checks
        // reports again for this source.
        if (droppedBuffersInWindow < DROPPED_FRAME_DEGRADE_THRESHOLD) return
        performanceSignalUrl = lastKnownUrl
        emit(
            "performance_degraded",
            mapOf(
                "value" to droppedBuffersInWindow.toDouble(),
                "reason" to "dropped_frames",
            )
        )
    }

    /**
     * Re-baselines the dropped-buffer counter. Zeroing `lastPerformanceCheckAt` lets the next
     * check run right away instead of waiting out the 2 s spacing.
     */
    private fun resetVideoPerformanceWindow() {
        val counters = player.videoDecoderCounters
        counters?.ensureUpdated()
        lastDroppedBufferCount = counters?.droppedBufferCount ?: 0
        droppedBuffersInWindow = 0
        performanceWindowStartedAt = SystemClock.elapsedRealtime()
        // A check stamp of 0 is treated as "never checked" by the spacing test.
        lastPerformanceCheckAt = 0L
    }

    /**
     * Called at READY. It reports once per source when there is no hardware decoder for the
     * current video format and the stream is either a heavy codec at 720p scale or larger, or any
     * codec at 1080p scale. For example, software-only 1280×720 HEVC is reported, while 1280×720
     * H.264 is not.
     */
    private fun maybeReportDecoderPressure() {
        if (released || lastKnownUrl.isBlank() || performanceSignalUrl == lastKnownUrl) return
        val format = player.videoFormat ?: return
        val width = format.width
        val height = format.height
        val mime = format.sampleMimeType?.lowercase() ?: return
        if (mime.isEmpty() || !mime.startsWith("video/")) return
        // Codec matching is by substring of the lowercased sample mime type.
        val veryHeavy = mime.contains("av01") || mime.contains("av1") ||
            mime.contains("vp9") || mime.contains("vp09") ||
            mime.contains("hevc") || mime.contains("h265")
        // The size tests use "or", so a width of 1280 alone counts as high even when the height is
        // smaller.
        val high = width >= 1280 || height >= 720
        val highest = width >= 1920 || height >= 1080
        val hardwareAvailable = hasHardwareDecoderForFormat(
            mime,
            width,
            height,
            format.frameRate,
        )
        // `&&` binds tighter than `||`, so this reads as: no hardware, and either (heavy and high)
        // or highest.
        val decoderPressure = !hardwareAvailable && (veryHeavy && high || highest)
        if (!decoderPressure) return
        // Report at most once per source URL.
        performanceSignalUrl = lastKnownUrl
        emit(
            "performance_degraded",
            mapOf(
                "value" to 1.0,
                "reason" to "decoder_pressure",
                "mime" to mime,
                "width" to width,
                "height" to height,
            )
        )
    }

    /**
     * Returns whether any non-encoder hardware decoder declares this mime type and supports the
     * size, and the frame rate when it is known. Unknown sizes accept any hardware decoder. Failed
     * capability or list queries count as supported, so errors never produce a report. Results are
     * cached per key.
     */
    private fun hasHardwareDecoderForFormat(
        mime: String,
        width: Int,
        height: Int,
        frameRate: Float,
    ): Boolean {
        // Frame rate is truncated into the key, so 23.976 and 23 fps share one cache entry.
        val key = "$mime|${width}x$height@${if (frameRate > 0f) frameRate.toInt() else 0}"
        hardwareDecoderCache[key]?.let { return it }
        val result = runCatching {
            // `any` stops at the first matching decoder, so the scan ends as soon as a suitable
            // one is found.
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { codec ->
                val supportedType = codec.supportedTypes.firstOrNull {
                    it.equals(mime, ignoreCase = true)
                } ?: return@any false
                if (codec.isEncoder) return@any false
                // `isHardwareAccelerated` is available from API 29 (Q) onward; earlier devices
                // fall back to the name check.
                val hardwareAccelerated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    codec.isHardwareAccelerated
                } else {
                    isLikelyHardwareCodec(codec)
                }
                if (!hardwareAccelerated) return@any false
                // Without a known size, the first hardware decoder for the mime type is enough.
                if (width <= 0 || height <= 0) return@any true
                runCatching {
                    val capabilities = codec.getCapabilitiesForType(supportedType)
                        .videoCapabilities
                    if (frameRate > 0f) {
                        capabilities.areSizeAndRateSupported(width, height, frameRate.toDouble())
                    } else {
                        capabilities.isSizeSupported(width, height)
                    }
                }.getOrDefault(true)
            }
        }.getOrDefault(true)
        // Both true and false results are cached, including the true that comes from a failed
        // query.
        hardwareDecoderCache[key] = result
        return result
    }

    /**
     * Treats a codec as hardware unless its lowercased name matches one of the listed software
     * patterns.
     */
    private fun isLikelyHardwareCodec(codec: MediaCodecInfo): Boolean {
        val name = codec.name.lowercase()
        return !name.startsWith("omx.google.") &&
            !name.startsWith("c2.android.") &&
            !name.contains(".sw.") &&
            !name.contains("software") &&
            !name.contains("gav1") &&
            !name.contains("dav1d")
    }

    /**
     * Replaces any pending recovery with one delayed by at least 350 ms and by whatever is left of
     * the 1.2 s spacing. For example, 500 ms after the last recovery the delay is 700 ms, and 2 s
     * after it the delay is 350 ms.
     */
    private fun scheduleNetworkRecovery() {
        cancelPendingNetworkRecovery()
        val intervalDelay = (
            MIN_NETWORK_RECOVERY_INTERVAL_MS -
                (SystemClock.elapsedRealtime() - lastNetworkRecoveryAt)
            ).coerceAtLeast(0L)
        // `intervalDelay` was clamped at 0, so the grace period is the minimum delay.
        val delayMs = max(NETWORK_RECOVERY_GRACE_MS, intervalDelay)
        val recovery = Runnable { runNetworkRecovery() }
        pendingNetworkRecovery = recovery
        handler.postDelayed(recovery, delayMs)
    }

    /**
     * Recovers in place when the view is still alive, the network is usable by both checks, and
     * playback has not ended. Otherwise the recovery stays pending for the next network change,
     * unless the view was released or playback ended.
     */
    private fun runNetworkRecovery() {
        pendingNetworkRecovery = null
        if (!released && networkUsable && systemNetworkUsable() &&
            player.playbackState != Player.STATE_ENDED
        ) {
            lastNetworkRecoveryAt = SystemClock.elapsedRealtime()
            networkRecoveryPending = false
            recoverAtCurrentPosition(null)
            return
        }
        // Recovering after STATE_ENDED would restart finished media, so that case clears the
        // pending flag.
        networkRecoveryPending = !released && player.playbackState != Player.STATE_ENDED
    }

    /**
     * Losing the network cancels retries and recoveries and, if playback was intended and has not
     * ended, marks a recovery as pending and sends "network_waiting". Regaining it after a loss
     * resets the retry count and schedules a recovery if one was pending, the player is idle, or
     * it is buffering with intent. A usable-to-usable report changes nothing.
     */
    private fun updateNetworkState(usable: Boolean) {
        val previous = networkUsable
        networkUsable = usable
        // With no network, the wait is reported only when playback was intended, so a paused or
        // finished player stays quiet.
        if (!usable) {
            cancelPendingRetry()
            cancelPendingNetworkRecovery()
            if (player.playWhenReady && player.playbackState != Player.STATE_ENDED) {
                networkRecoveryPending = true
                emit(
                    "network_waiting",
                    mapOf(
                        "diagnostic_code" to "network_unvalidated",
                        "reason" to "network_change",
                        "network_usable" to false,
                        "position_ms" to player.currentPosition,
                    )
                )
            }
        } else if (!previous) {
            // The reset gives the source a full set of automatic retries after the network
            // returns.
            retryAttempt = 0
            // STATE_IDLE covers a player left stopped by an error before `onPlayerError` could
            // mark the network down.
            val shouldRecover = networkRecoveryPending ||
                player.playbackState == Player.STATE_IDLE ||
                (player.playWhenReady && player.playbackState == Player.STATE_BUFFERING)
            networkRecoveryPending = false
            if (shouldRecover) scheduleNetworkRecovery()
        }
    }

    private fun cancelPendingRetry() {
        pendingRetry?.let(handler::removeCallbacks)
        pendingRetry = null
    }

    private fun cancelPendingNetworkRecovery() {
        pendingNetworkRecovery?.let(handler::removeCallbacks)
        pendingNetworkRecovery = null
    }

    /**
     * Usable means the active network has both INTERNET and VALIDATED capabilities. No active
     * network, or no capabilities, counts as unusable.
     */
    private fun systemNetworkUsable(): Boolean = try {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager
        val network = manager.activeNetwork
        if (network == null) {
            false
        } else {
            val capabilities = manager.getNetworkCapabilities(network)
            capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
    } catch (_: Exception) {
        // Any exception from the query counts as usable, so a failed check does not block
        // recovery.
        true
    }

    /**
     * Seeks to the current position, re-prepares and restores the intent to play. Passing null
     * keeps the current playWhenReady, and passing true forces playback as the "retry" call does.
     */
    private fun recoverAtCurrentPosition(playWhenReady: Boolean?) {
        if (released || player.mediaItemCount == 0) return
        val position = player.currentPosition.coerceAtLeast(0L)
        val shouldPlay = playWhenReady ?: player.playWhenReady
        // The seek is to the clamped current position, so playback resumes where it stopped rather
        // than where the item started.
        player.seekTo(position)
        player.prepare()
        player.playWhenReady = shouldPlay
    }

    /**
     * Does nothing when no item is loaded or playback has ended. Otherwise it seeks to the later
     * of the current position and the requested one, re-prepares, sets the intent and reports
     * "stall_recovery". For example, current 61000 ms and requested 60000 ms gives 61000.
     */
    private fun recoverStall(positionMs: Long, playWhenReady: Boolean) {
        if (released || player.mediaItemCount == 0 ||
            player.playbackState == Player.STATE_ENDED) {
            return
        }
        // Taking the maximum means a stall recovery never moves playback backward.
        val target = max(player.currentPosition, positionMs.coerceAtLeast(0L))
        player.seekTo(target)
        player.prepare()
        player.playWhenReady = playWhenReady
        // `play()` here comes right after setting the same intent.
        if (playWhenReady) player.play()
        emit(
            "stall_recovery",
            mapOf("position_ms" to target, "play_when_ready" to playWhenReady)
        )
    }

    /**
     * Re-prepares only an idle player, seeking first when the target is positive. Unless playback
     * has ended, it applies the requested play or pause, and it always reports the resulting state
     * as "lifecycle_resumed".
     */
    private fun resumeAfterLifecycle(positionMs: Long, shouldPlay: Boolean) {
        if (released || player.mediaItemCount == 0) return
        val target = positionMs.coerceAtLeast(0L)
        // A player that is not idle keeps its own position, so `positionMs` is used only when
        // re-preparing.
        if (player.playbackState == Player.STATE_IDLE) {
            if (target > 0L) player.seekTo(target)
            player.prepare()
        }
        // An ended player is left as it is, so resuming from the lifecycle does not restart
        // finished media.
        if (player.playbackState != Player.STATE_ENDED) {
            player.playWhenReady = shouldPlay
            if (shouldPlay) {
                player.play()
            } else {
                player.pause()
            }
        }
        emit(
            "lifecycle_resumed",
            mapOf(
                "position_ms" to player.currentPosition,
                "play_when_ready" to player.playWhenReady,
                "is_playing" to player.isPlaying,
            )
        )
    }

    /**
     * The screen is kept on while playback is intended and the player is buffering or ready. An
     * idle or ended player releases it.
     */
    private fun updateKeepScreenOn() {
        playerView.keepScreenOn = player.playWhenReady && player.playbackState !in setOf(
            Player.STATE_IDLE, Player.STATE_ENDED
        )
    }

    /**
     * Starts a background extraction once per load. That happens only for an offline MKV at READY
     * with subtitles not turned off and no supported native text track. The captured generation
     * lets `finishOfflineSubtitleExtraction` discard the result if another load or dispose happens
     * first.
     */
    private fun maybeStartOfflineVttFallback() {
        if (released || !verifiedOfflineMkv || offlineVttFallbackStarted ||
            offlineVttFallbackAttached || player.playbackState != Player.STATE_READY ||
            preferredSubtitleLanguage == "__off__"
        ) {
            return
        }
        // Any text group with at least one supported track is enough to skip extraction, whatever
        // its language.
        val supportedNative = player.currentTracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT &&
                (0 until group.length).any { trackIndex -> group.isTrackSupported(trackIndex) }
        }
        if (supportedNative) return

        // The registration is checked again against the current URL before any file is opened.
        val uri = lastKnownUrl
        if (!uri.startsWith("content://") ||
            !MuxBundleStore.INSTANCE.isRegisteredOutput(activity.applicationContext, uri)
        ) {
            return
        }
        // The flag is set before the thread starts, so READY events arriving later do not start a
        // second extraction.
        offlineVttFallbackStarted = true
        val generation = offlineVttLoadGeneration
        Log.i("AlravoSubtitle", "offline_fallback_begin")
        // As a daemon thread, the extraction does not keep the process alive.
        Thread(
            { runOfflineSubtitleExtraction(uri, generation) },
            "AlravoOfflineSubtitle"
        ).apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Clears the backgrounds behind the position and duration labels and gives them white text
     * with a black shadow. It then makes the Media3 bottom bar and controls background
     * transparent, using ids looked up by name.
     */
    private fun makeControllerTimingChromeTransparent() {
        playerView.findViewById<View>(R.id.exo_position)?.background = null
        playerView.findViewById<View>(R.id.exo_duration)?.background = null
        for (id in listOf(R.id.exo_position, R.id.exo_duration)) {
            val label = playerView.findViewById<TextView>(id) ?: continue
            label.setTextColor(Color.WHITE)
            label.setShadowLayer(2f, 0f, 1f, Color.BLACK)
        }
        // Views whose id lookup returns 0 are skipped.
        for (name in listOf("exo_bottom_bar", "exo_controls_background")) {
            val id = media3ViewId(name)
            if (id != 0) {
                playerView.findViewById<View>(id)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Raises the Media3 bottom bar so its bottom margin is at least 72 dp, and never lowers a
     * larger margin. For example, at density 2.75 the minimum is 198 px.
     */
    private fun reserveControllerActionRow() {
        val id = media3ViewId("exo_bottom_bar")
        if (id == 0) return
        val bottomBar = playerView.findViewById<View>(id) ?: return
        val params = bottomBar.layoutParams as? FrameLayout.LayoutParams ?: return
        // Converts 72 dp to pixels using the display density.
        val minimumMargin = (72f * activity.resources.displayMetrics.density).roundToInt()
        if (params.bottomMargin < minimumMargin) {
            params.bottomMargin = minimumMargin
            bottomBar.layoutParams = params
        }
    }

    /**
     * Looks up a Media3 UI view id by field name through reflection. It returns 0 when the field
     * is missing or unreadable, and callers treat 0 as "not present".
     */
    private fun media3ViewId(name: String): Int = try {
        androidx.media3.ui.R.id::class.java.getField(name).getInt(null)
    } catch (_: Exception) {
        0
    }

    /**
     * Builds the views and the player, sets up the controller, the touch handling and the
     * container, and registers the listeners. The method-call handler and the ticker come last, so
     * no call or tick can arrive before every field has been assigned.
     */
    init {
        container = FrameLayout(activity)
        playerView = PlayerView(activity)
        // The overlay starts hidden and cannot be clicked, focused or read by accessibility
        // services, so touches go through to `playerView`.
        fillSubtitleOverlay = SubtitleView(activity).apply {
            visibility = View.GONE
            isClickable = false
            isFocusable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // With decoder fallback on, Media3 may try another decoder when the first one fails to
        // initialize.
        renderersFactory = DefaultRenderersFactory(activity).setEnableDecoderFallback(true)
        // The player buffers at least 20 s and at most 75 s. It starts after 2.5 s and resumes
        // after a rebuffer once 6 s are buffered. Time limits take priority over size limits, and
        // 10 s of back buffer is kept from a keyframe.
        loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                MIN_BUFFER_MS,
                MAX_BUFFER_MS,
                PLAYBACK_START_BUFFER_MS,
                REBUFFER_START_BUFFER_MS,
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(10_000, true)
            .build()
        player = ExoPlayer.Builder(activity, renderersFactory)
            .setLoadControl(loadControl)
            .build()
        // The second argument lets the player manage audio focus for these media attributes.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build(),
            true,
        )
        // The player pauses when audio output becomes noisy, for example when headphones are
        // unplugged.
        player.setHandleAudioBecomingNoisy(true)
        // Notification actions "previous" and "next" become Flutter events; any other action is
        // ignored.
        notificationBridge = AnimeMediaNotificationBridge(activity, player) { action ->
            when (action) {
                "previous" -> emit("media_previous")
                "next" -> emit("media_next")
            }
        }
        // The channel name includes viewId, so each platform view has its own channel.
        channel = MethodChannel(messenger, "com.alravo.app/anime_player/$viewId")
        handler = Handler(Looper.getMainLooper())
        // This must be read before any gesture changes the window brightness, so `dispose`
        // restores the value the window had before this view existed.
        originalScreenBrightness = activity.window.attributes.screenBrightness

        Log.i("ALRAVO_AB915", "mode=" + if (baselineCallbacks) "baseline" else "optimized")
        playerView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        playerView.player = player
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        playerView.keepScreenOn = false
        playerView.useController = true
        playerView.controllerShowTimeoutMs = 3_600
        playerView.controllerHideOnTouch = true
        playerView.controllerAutoShow = true
        playerView.setShowPreviousButton(false)
        playerView.setShowNextButton(false)
        playerView.setShowRewindButton(true)
        playerView.setShowFastForwardButton(true)
        playerView.setShowSubtitleButton(false)
        // Posted so it runs after the controller views exist. It hides the settings button,
        // adjusts the controller chrome and applies the initial subtitle style.
        playerView.post {
            if (hotPathTraceEnabled) {
                Trace.beginSection("ALRAVO:HOT918:initial_chrome")
            }
            try {
                playerView.findViewById<View>(R.id.exo_settings)?.visibility = View.GONE
                makeControllerTimingChromeTransparent()
                reserveControllerActionRow()
                applySubtitleStyleToView()
            } finally {
                if (hotPathTraceEnabled) {
                    Trace.endSection()
                }
            }
        }
        // Controller visibility is forwarded as 1.0 for visible and 0.0 otherwise. Repeats are
        // dropped unless `baselineCallbacks` is set.
        playerView.setControllerVisibilityListener(
            PlayerView.ControllerVisibilityListener { visibility ->
                if (hotPathTraceEnabled) {
                    Trace.beginSection("ALRAVO:HOT918:controls_callback")
                }
                try {
                    // -1 at startup guarantees that the first callback counts as a change.
                    val changed = visibility != lastControllerVisibility
                    // A repeated visibility is not emitted unless the ALRAVO_AB915 log tag is
                    // enabled.
                    if (!changed && !baselineCallbacks) {
                        uiTrace.record(UiTrace.CONTROLS_DUPLICATE)
                    } else {
                        lastControllerVisibility = visibility
                        uiTrace.record(if (changed) UiTrace.CONTROLS_CHANGED else UiTrace.CONTROLS_DUPLICATE)
                        emit(
                            "controller_visibility",
                            mapOf("value" to if (visibility == View.VISIBLE) 1.0 else 0.0),
                        )
                    }
                } finally {
                    if (hotPathTraceEnabled) {
                        Trace.endSection()
                    }
                }
            }
        )
        // No built-in buffering spinner is shown; buffering is reported to Flutter as events
        // instead.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
        // The last frame stays on screen when the player is reset or re-prepared.
        playerView.setKeepContentOnPlayerReset(true)
        // While interaction is locked, all touches are swallowed. Otherwise touches feed the dock
        // samples and the gesture detector. A touch is consumed only once a gesture mode is
        // active, and until then events pass on to the PlayerView's own handling.
        playerView.setOnTouchListener { _, event ->
            if (interactionLocked) return@setOnTouchListener true
            // Each new touch starts clean. The dock travel is 28% of the window height, clamped to
            // 150..320 dp. For example, a 2400 px window at density 3 gives 672 px, which is
            // inside 450..960 and is kept.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                gestureMode = GestureMode.NONE
                dockDragActive = false
                dockDragProgress = 0f
                dockStartRawY = event.rawY
                dockVelocitySamples.clear()
                recordDockSample(event)
                val density = activity.resources.displayMetrics.density.coerceAtLeast(1f)
                val screenHeight = activity.window.decorView.height.takeIf { it > 0 }
                    ?: activity.resources.displayMetrics.heightPixels
                // The final `coerceAtLeast(1f)` keeps the divisor positive even when the clamp
                // bounds are unusual.
                dockTravelPx = (screenHeight * 0.28f)
                    .coerceIn(150f * density, density * 320f)
                    .coerceAtLeast(1f)
            }
            // UP is also sampled, so the release velocity includes the final finger position.
            if (event.actionMasked == MotionEvent.ACTION_MOVE ||
                event.actionMasked == MotionEvent.ACTION_UP
            ) {
                recordDockSample(event)
            }
            // A second finger ends any dock drag with progress 0, resets the gesture, and leaves
            // the events unconsumed.
            if (event.pointerCount > 1) {
                if (dockDragActive) {
                    emit("dock_drag_end", mapOf("value" to 0.0))
                }
                dockDragActive = false
                dockDragProgress = 0f
                dockVelocitySamples.clear()
                gestureMode = GestureMode.NONE
                return@setOnTouchListener false
            }
            // In compact mode the detector is skipped, so no gestures start and only the reset
            // logic runs.
            if (!compactMode) {
                gestureDetector.onTouchEvent(event)
            }
            // Before the touch ends, the listener returns whether a gesture owns it. On up or
            // cancel it finishes the dock drag, resets all gesture state and returns the same
            // value.
            val handled = gestureMode != GestureMode.NONE || dockDragActive
            if (event.actionMasked != MotionEvent.ACTION_UP &&
                event.actionMasked != MotionEvent.ACTION_CANCEL
            ) {
                return@setOnTouchListener handled
            }
            // The end event carries the total travel as progress and the release velocity. A
            // cancel reports 0 for both.
            if (dockDragActive) {
                val cancelled = event.actionMasked == MotionEvent.ACTION_CANCEL
                val progress = if (cancelled) {
                    0f
                } else {
                    ((event.rawY - dockStartRawY) / dockTravelPx).coerceIn(0f, 1f)
                }
                val velocity = if (cancelled) 0.0 else dockReleaseVelocityDpPerSecond()
                emit(
                    "dock_drag_end",
                    mapOf("value" to progress.toDouble(), "velocity_y_dp_s" to velocity),
                )
            }
            // This reset runs for every touch end, whether or not a dock drag was active.
            dockDragActive = false
            dockDragProgress = 0f
            dockVelocitySamples.clear()
            gestureMode = GestureMode.NONE
            handled
        }
        // The black background shows around the video when the content frame is smaller than the
        // container.
        container.setBackgroundColor(Color.BLACK)
        container.addView(playerView)
        // The overlay is added after `playerView`, so it draws above the video and the controller.
        media3Diagnostics.observeSurfaceAndRoot(container, playerView.videoSurfaceView)
        container.addView(
            fillSubtitleOverlay,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER,
            ),
        )
        // In "original" mode, a change in container size reposts the size calculation, because the
        // scale depends on the space available.
        container.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (videoFitMode == "original" &&
                (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
            ) {
                playerView.post {
                    if (!released) {
                        updateVideoResizeMode()
                    }
                }
            }
        }
        // From here on, the listener callbacks below receive player events.
        player.addListener(this)
        media3Diagnostics.onCreated()
        AnimeViewRetentionProbe.onCreated(
            viewId,
            this,
            container,
            playerView,
            playerView.videoSurfaceView,
            fillSubtitleOverlay,
            player,
        )
        // Method calls are accepted only after every field is set.
        channel.setMethodCallHandler(this)
        // Starts the position ticker, which then keeps rescheduling itself until dispose.
        handler.post(positionTicker)
    }

    /**
     * The container holds both the player view and the subtitle overlay, and it is what Flutter
     * embeds.
     */
    override fun getView(): View = container

    /**
     * These platform-view hooks need no work, because all setup happens in the constructor.
     */
    @SuppressLint("NewApi")
    override fun onFlutterViewAttached(flutterView: View) = Unit

    @SuppressLint("NewApi")
    override fun onFlutterViewDetached() = Unit

    @SuppressLint("NewApi")
    override fun onInputConnectionLocked() = Unit

    @SuppressLint("NewApi")
    override fun onInputConnectionUnlocked() = Unit

    /**
     * Runs only once. `released` is set first so posted callbacks, the ticker and emits become
     * no-ops. Timers and the channel handler are removed, the view is detached from the player
     * before the player is released, the original brightness is restored, and the views are
     * removed.
     */
    override fun dispose() {
        if (released) return

        media3Diagnostics.sampleDecoder(player, "before_dispose", true)
        media3Diagnostics.event("dispose_begin")

        // Any emit after this point returns early, including the listener callbacks still queued.
        released = true
        // Bumping the generation makes any pending offline subtitle result stale.
        offlineVttLoadGeneration++
        currentVideoId = 0
        subtitleTrackSelectionPending = false
        cancelPendingRetry()
        cancelPendingNetworkRecovery()
        // Removes the ticker and every other runnable queued on this handler, along with the retry
        // and recovery callbacks cancelled just above.
        handler.removeCallbacksAndMessages(null)
        channel.setMethodCallHandler(null)
        player.removeListener(this)
        notificationBridge.release()
        media3Diagnostics.stopObservingSurfaceAndRoot()
        lastCueGroup = null
        fillSubtitleOverlay.setCues(emptyList())
        playerView.keepScreenOn = false
        // Detaching the view before `player.release()` means the view does not hold a released
        // player.
        playerView.player = null
        player.release()
        media3Diagnostics.event("exo_release_complete")
        // The window attributes are read again so any other changes made since construction are
        // kept; only the brightness is put back.
        try {
            activity.window.attributes = activity.window.attributes.apply {
                screenBrightness = originalScreenBrightness
            }
        } catch (_: Exception) {
            // Restoring the brightness is best effort.
        }
        // Removing the children leaves the container empty for the platform view host.
        container.removeAllViews()
        AnimeViewRetentionProbe.onDisposed(viewId)
        media3Diagnostics.onDisposed()
    }

    /**
     * Calls after release get "player_released". Each known method replies success after running,
     * unknown methods get notImplemented, and any exception becomes "native_player_error" with its
     * message.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (released) {
            result.error("player_released", "Anime player is already released", null)
            return
        }
        if (hotPathTraceEnabled) {
            Trace.beginSection("ALRAVO:HOT918:method_dispatch")
        }
        try {
            try {
                when (call.method) {
                    "load" -> {
                        // If `load` throws, nothing is replied here; the catch below sends the
                        // error instead.
                        load(call)
                        result.success(null)
                    }
                    "play" -> {
                        player.playWhenReady = true
                        result.success(null)
                    }
                    "pause" -> {
                        player.playWhenReady = false
                        result.success(null)
                    }
                    "seekTo" -> {
                        // Missing or negative positions seek to 0. A position event is sent at
                        // once, so Flutter does not have to wait for the next tick.
                        val position = (call.argument<Number>("position_ms")?.toLong() ?: 0L)
                            .coerceAtLeast(0L)
                        player.seekTo(position)
                        emitPosition()
                        result.success(null)
                    }
                    "setSpeed" -> {
                        val speed = (call.argument<Number>("speed")?.toFloat() ?: 1f)
                            .coerceIn(0.5f, 2.0f)
                        player.setPlaybackSpeed(speed)
                        notificationBridge.updatePlaybackState()
                        result.success(null)
                    }
                    "retry" -> {
                        // A manual retry resets the automatic retry count, drops any scheduled
                        // retry and forces playback.
                        retryAttempt = 0
                        cancelPendingRetry()
                        recoverAtCurrentPosition(true)
                        result.success(null)
                    }
                    "setFullscreenVideoMode" -> {
                        // Boolean arguments count as true only when they are exactly true; null or
                        // other types read as false.
                        setFullscreenVideoMode(call.argument<Any>("fullscreen") == true)
                        result.success(null)
                    }
                    "setCompactMode" -> {
                        setCompactMode(call.argument<Any>("compact") == true)
                        result.success(null)
                    }
                    "setInteractionLocked" -> {
                        setInteractionLocked(call.argument<Any>("locked") == true)
                        result.success(null)
                    }
                    "setPreferredSubtitleLanguage" -> {
                        setPreferredSubtitleLanguage(call.argument<String>("language").orEmpty())
                        result.success(null)
                    }
                    "setSubtitleStyle" -> {
                        applySubtitleStyle(call)
                        result.success(null)
                    }
                    "setVideoFitMode" -> {
                        setVideoFitMode(call.argument<String>("mode").orEmpty())
                        result.success(null)
                    }
                    "recoverNetwork" -> {
                        requestNetworkRecovery()
                        result.success(null)
                    }
                    "recoverStall" -> {
                        recoverStall(
                            call.argument<Number>("position_ms")?.toLong() ?: 0L,
                            call.argument<Any>("should_play") == true,
                        )
                        result.success(null)
                    }
                    "resumeAfterLifecycle" -> {
                        resumeAfterLifecycle(
                            call.argument<Number>("position_ms")?.toLong() ?: 0L,
                            call.argument<Any>("should_play") == true,
                        )
                        result.success(null)
                    }
                    "setNetworkState" -> {
                        updateNetworkState(call.argument<Any>("usable") == true)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            } catch (error: Exception) {
                // Exceptions from argument parsing, from `load` validation and from player calls
                // all arrive here.
                result.error("native_player_error", error.message, null)
            }
        } finally {
            if (hotPathTraceEnabled) {
                Trace.endSection()
            }
        }
    }

    /**
     * Logs the state, refreshes keep-screen-on and the notification, then handles each state.
     * BUFFERING starts the rebuffer timer after the first READY. READY clears retry and recovery
     * state and runs the subtitle and performance checks. ENDED clears playWhenReady and reports
     * the end.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (hotPathTraceEnabled) {
            Trace.beginSection("ALRAVO:HOT918:playback_state")
        }
        try {
            media3Diagnostics.event("playback_state", "state=$playbackState play_when_ready=${player.playWhenReady}")
            media3Diagnostics.sampleDecoder(player, "state_change", true)
            updateKeepScreenOn()
            notificationBridge.updatePlaybackState()
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // Only buffering after the first ready state counts as a rebuffer.
                    if (hasReachedReadyForCurrentMedia && bufferingStartedAt <= 0L) {
                        // The first stamp is kept, so repeated BUFFERING states do not shorten the
                        // measured stall.
                        bufferingStartedAt = SystemClock.elapsedRealtime()
                    }
                    emit("buffering")
                }
                Player.STATE_READY -> {
                    // This runs before the ready bookkeeping, while the current tracks are already
                    // known.
                    maybeStartOfflineVttFallback()
                    retryAttempt = 0
                    networkRecoveryPending = false
                    cancelPendingRetry()
                    cancelPendingNetworkRecovery()
                    // From now on, buffering for this media counts as a rebuffer.
                    hasReachedReadyForCurrentMedia = true
                    bufferingStartedAt = 0L
                    playerView.post { applySubtitleStyleToView() }
                    // The dropped-frame window restarts at every READY, so drops during the
                    // preceding load or seek do not count.
                    resetVideoPerformanceWindow()
                    maybeReportDecoderPressure()
                    emit(
                        "ready",
                        mapOf(
                            "is_playing" to player.isPlaying,
                            "play_when_ready" to player.playWhenReady,
                        )
                    )
                }
                Player.STATE_ENDED -> {
                    // Clearing the intent to play releases keep-screen-on through
                    // `onPlayWhenReadyChanged`.
                    player.playWhenReady = false
                    bufferingStartedAt = 0L
                    emit(
                        "ended",
                        mapOf(
                            "position_ms" to player.currentPosition,
                            "duration_ms" to max(0L, player.duration),
                        )
                    )
                }
            }
        } finally {
            if (hotPathTraceEnabled) {
                Trace.endSection()
            }
        }
    }

    /**
     * Logs text track counts. The first time text groups appear after a load or fallback, it
     * reapplies the language preference and restyles. For offline MKVs, it also re-runs the
     * explicit track choice.
     */
    override fun onTracksChanged(tracks: Tracks) {
        if (released) return
        val groups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        // `availableSubtitleTracks` counts every track, including unsupported ones.
        val availableSubtitleTracks = groups.sumOf { it.length }
        val selectedSubtitleTracks = groups.sumOf { group ->
            (0 until group.length).count { group.isTrackSelected(it) }
        }
        media3Diagnostics.event(
            "subtitle_tracks",
            "groups=${groups.size} tracks=$availableSubtitleTracks selected=$selectedSubtitleTracks pending=$subtitleTrackSelectionPending preferred=${preferredSubtitleLanguage.take(20)} offline=$verifiedOfflineMkv"
        )
        if (verifiedOfflineMkv) {
            Log.i(
                "AlravoSubtitle",
                "offline_tracks=$availableSubtitleTracks selected=$selectedSubtitleTracks preferred=${preferredSubtitleLanguage.take(20)}"
            )
        }
        // Clearing `lastPreferredSubtitleLanguage` forces the selector to be rewritten now that
        // the tracks exist.
        if (subtitleTrackSelectionPending && groups.isNotEmpty()) {
            subtitleTrackSelectionPending = false
            lastPreferredSubtitleLanguage = null
            setPreferredSubtitleLanguage(preferredSubtitleLanguage)
            playerView.post {
                if (!released) {
                    applySubtitleStyleToView()
                }
            }
        }
        // This runs after the preference has been reapplied, so the offline override is what
        // remains in the parameters.
        if (verifiedOfflineMkv) {
            applyVerifiedOfflineSubtitleSelection(tracks)
        }
    }

    /**
     * Stores the display size, with the width corrected by the pixel aspect ratio. In "original"
     * mode the content frame is resized in a posted update. For example, 1440×1080 with ratio
     * 1.333 becomes 1920×1080.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (released) return
        // Negative results are clamped to 0, which `applyOriginalVideoSize` treats as unknown.
        val width = (videoSize.width * videoSize.pixelWidthHeightRatio).roundToInt().coerceAtLeast(0)
        val height = videoSize.height.coerceAtLeast(0)
        // An unchanged size returns early unless `baselineCallbacks` is set.
        if (sourceVideoWidth == width && sourceVideoHeight == height) {
            uiTrace.record(UiTrace.VIDEO_SIZE_DUPLICATE)
            // A repeated size is ignored unless the ALRAVO_AB915 log tag is enabled.
            if (!baselineCallbacks) return
        } else {
            uiTrace.record(UiTrace.VIDEO_SIZE_CHANGED)
        }
        sourceVideoWidth = width
        sourceVideoHeight = height
        media3Diagnostics.event("video_dimensions", "width=$width height=$height")
        if (videoFitMode == "original") {
            playerView.post {
                if (!released) {
                    updateVideoResizeMode()
                }
            }
        }
    }

    /**
     * Every change in whether the player is playing refreshes keep-screen-on and the notification
     * and is forwarded to Flutter.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        media3Diagnostics.event("playing", "enabled=$isPlaying")
        updateKeepScreenOn()
        notificationBridge.updatePlaybackState()
        emit("playing", mapOf("is_playing" to isPlaying, "play_when_ready" to player.playWhenReady))
    }

    /**
     * Intent changes only refresh local state and the notification; Flutter learns about them from
     * the "playing" and "position" events.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        updateKeepScreenOn()
        notificationBridge.updatePlaybackState()
    }

    /**
     * Seeks and other position jumps send a fresh position at once.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        notificationBridge.updatePlaybackState()
        emitPosition()
    }

    /**
     * If the network looks down, the error is turned into a network wait. If retries are used up
     * or nothing was loaded, it is reported as a final "error". Otherwise "recovering" is sent and
     * a recovery at the current position is scheduled with a growing delay.
     */
    override fun onPlayerError(error: PlaybackException) {
        media3Diagnostics.event("player_error", "code=${error.errorCode}")
        // Setting `networkUsable` to false means recovery now waits for a "setNetworkState" call
        // reporting usable, since the recovery paths also require this flag.
        if (!networkUsable || !systemNetworkUsable()) {
            networkUsable = false
            networkRecoveryPending = true
            cancelPendingRetry()
            cancelPendingNetworkRecovery()
            emit(
                "network_waiting",
                mapOf(
                    "diagnostic_code" to "network_unvalidated",
                    "reason" to "media3_error",
                    "network_usable" to false,
                    "position_ms" to player.currentPosition,
                )
            )
            return
        }
        // A blank `lastKnownUrl` means no load has succeeded, so there is nothing to retry.
        if (retryAttempt >= MAX_AUTOMATIC_RETRIES || lastKnownUrl.isBlank()) {
            emit(
                "error",
                mapOf(
                    "diagnostic_code" to "media3_${error.errorCode}",
                    "reason" to "retry_exhausted",
                    "network_usable" to networkUsable,
                    "attempt" to retryAttempt,
                    "position_ms" to player.currentPosition,
                    "duration_ms" to max(0L, player.duration),
                    "play_when_ready" to player.playWhenReady,
                    "is_playing" to player.isPlaying,
                )
            )
            return
        }
        // The counter is incremented before the delay is computed.
        retryAttempt += 1
        emit(
            "recovering",
            mapOf(
                "attempt" to retryAttempt,
                "diagnostic_code" to "media3_${error.errorCode}",
                "reason" to "automatic_retry",
                "network_usable" to networkUsable,
                "position_ms" to player.currentPosition,
            )
        )
        // Exponential backoff: 1 s, 2 s, 4 s.
        pendingRetry = Runnable {
            // Cleared first, so the finished runnable is not removed again later.
            pendingRetry = null
            // If the network dropped during the delay, no recovery runs here; the recovery is
            // marked pending for the next network change.
            if (!released && networkUsable && systemNetworkUsable()) {
                recoverAtCurrentPosition(null)
                return@Runnable
            }
            // This also runs after release, where it has no effect because the recovery paths
            // check `released`.
            networkRecoveryPending = true
        }.also {
            // The counter was already incremented, so the shift uses attempt minus one.
            handler.postDelayed(it, 1_000L shl (retryAttempt - 1))
        }
    }

    /**
     * The listener overrides below that return Unit have no effect in this class.
     */
    override fun onAudioSessionIdChanged(audioSessionId: Int) = Unit

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) = Unit

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) = Unit

    override fun onEvents(player: Player, events: Player.Events) = Unit

    override fun onMetadata(metadata: Metadata) = Unit

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = Unit

    /**
     * Stores the newest group and logs the first 12 events, every 30th event, and any event whose
     * cue count changed. Application is coalesced into one posted call, which reads `lastCueGroup`
     * when it runs, so only the latest group is drawn.
     */
    override fun onCues(cueGroup: CueGroup) {
        lastCueGroup = cueGroup
        subtitleCueEventCount++
        val cueCount = cueGroup.cues.size
        // This sampling keeps diagnostics bounded during long playback while still recording
        // changes in cue count.
        if (subtitleCueEventCount <= 12 ||
            subtitleCueEventCount % 30 == 0 ||
            cueCount != lastSubtitleCueCount
        ) {
            val textCues = cueGroup.cues.count { it.text != null }
            val bitmapCues = cueGroup.cues.count { it.bitmap != null }
            media3Diagnostics.event(
                "subtitle_cues",
                "event_number=$subtitleCueEventCount cues=$cueCount text_cues=$textCues bitmap_cues=$bitmapCues mode=$videoFitMode"
            )
        }
        lastSubtitleCueCount = cueCount
        // While an apply is queued, later groups only replace `lastCueGroup`.
        if (cueApplyScheduled) return
        cueApplyScheduled = true
        // Coalesce cue updates into a single apply on the view's main looper.
        playerView.post {
            // The flag is cleared before the released check, so a new cue event after this point
            // can schedule another apply.
            cueApplyScheduled = false
            val cues = lastCueGroup
            if (cues == null || released) return@post
            Trace.beginSection("ALRAVO:subtitleCues")
            try {
                applyAuthoritativeCueColor(cues)
            } finally {
                Trace.endSection()
            }
        }
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) = Unit

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) = Unit

    override fun onIsLoadingChanged(isLoading: Boolean) = Unit

    /**
     * These deprecated overloads are overridden as no-ops alongside the current ones, so only the
     * newer callbacks above do any work.
     */
    @Deprecated("Mirrors ExoPlayer's listener contract")
    override fun onLoadingChanged(isLoading: Boolean) = Unit

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) = Unit

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = Unit

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = Unit

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) = Unit

    override fun onPlayerErrorChanged(error: PlaybackException?) = Unit

    @Deprecated("Mirrors ExoPlayer's listener contract")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) = Unit

    override fun onRenderedFirstFrame() = Unit

    override fun onRepeatModeChanged(repeatMode: Int) = Unit

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) = Unit

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) = Unit

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) = Unit

    override fun onSurfaceSizeChanged(width: Int, height: Int) = Unit

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = Unit

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) = Unit

    override fun onVolumeChanged(volume: Float) = Unit

    @Deprecated("Mirrors ExoPlayer's listener contract")
    override fun onPositionDiscontinuity(reason: Int) = Unit

    @Deprecated("Mirrors ExoPlayer's listener contract")
    override fun onCues(cues: MutableList<Cue>) = Unit

}
