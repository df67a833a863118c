/*
 * Plays a queue of tracks in a media3 session and keeps Dart informed. Commands arrive as Intents,
 * are posted to the main-thread handler and applied by runCommand, which then saves the queue and
 * forces a state publish. The listeners and the ticker are given the service itself; the public
 * methods here record listening, retry errors, recover stalls and early ends, and publish state.
 * All of this runs on the main thread, which owns entries and the counters. The queue persists in
 * preferences and comes back paused on the next onCreate.
 */
package com.alravo.app.music

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import app.music.DeferredServiceAction
import app.music.PlaybackTicker
import app.music.PlayerEventListener
import app.music.QaAnalyticsListener
import app.music.downloads.MusicLibraryUtils
import com.alravo.app.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import s2.DispatchTask

/**
 * The music player: one ExoPlayer with a queue, in a media3 session service (media notification and
 * media buttons). MainActivity sends each command from Dart as an Intent (extra "command" and the
 * extras of ActivityIntentHandler's helpers); the state goes back to Dart (onMusicState) as it
 * changes, the queue and position are kept across restarts, and a failing track is retried or
 * waits for the network.
 */
class MusicPlaybackService : MediaSessionService() {

    /** One queue item: its id, what it plays, and the listening it has had. */
    class Entry(val id: String, val uri: String, val title: String, val artist: String) {
        /** A downloaded file gains nothing from a retry. */
        val retryDisabled: Boolean = !uri.startsWith("http")
        /**
         * Copied from the player by updateEntryPosition; reportTerminalFor reads these saved
         * values, not the live player.
         */
        var positionMs = 0L
        var durationMs = 0L
        /**
         * Whole seconds, grown only by reportCurrent; negative deltas add nothing.
         */
        var listenedSeconds = 0L
        /**
         * Set once by ensureStarted, so the start report goes out once per Entry, even when the
         * item plays again.
         */
        var started = false
        var completed = false
    }

    /**
     * Every post below runs on the main thread, where the player and entries are touched.
     */
    val handler = Handler(Looper.getMainLooper())
    var player: ExoPlayer? = null
    private var session: MediaSession? = null
    /**
     * Keyed by media id and looked up from the player's current item; two queue items with one id
     * share one Entry, the later one's.
     */
    val entries = LinkedHashMap<String, Entry>()

    var previousMediaId: String? = null
    /**
     * scheduleRetry raises it and stops at MAX_RETRIES.
     */
    var retryCount = 0
    var retryPlayWhenReady = false
    /**
     * Read by retryNow for the seek it makes.
     */
    var retryMediaIndex = 0
    var retryPositionMs = 0L
    var lastPlaybackError = ""
    var lastInterruptionReason = ""
    var lastRecoveryReason = ""
    var lastPlayWhenReadyReason = 0
    /**
     * -1 means no early end yet; a real position never equals it, so the first recovery counts 1.
     */
    var lastPrematureEndPositionMs = -1L
    var prematureEndRecoveriesAtSamePosition = 0
    /**
     * 0 while not buffering; monitorStreamHealth does nothing until it is set.
     */
    var bufferingSinceElapsed = 0L

    private var stallRecoveries = 0
    private var listenMarkElapsed = 0L
    private var lastSnapshotElapsed = 0L
    private var lastHeartbeatElapsed = 0L
    /**
     * The latest listening report, sent with every state until the next report replaces it.
     */
    private var lastReport: Map<String, Any?>? = null
    /**
     * The last state sent; publishState compares new states with it by map equality.
     */
    private var lastPublished: Map<String, Any?>? = null
    private val qaEvents = ArrayList<String>()
    private val ticker = PlaybackTicker(this)
    /**
     * A single instance, so scheduleMediaNotificationRefresh can cancel the pending refresh by
     * identity.
     */
    private val notificationRefresh = DeferredServiceAction(this, 0)
    /**
     * Fixed Runnable objects, so removeCallbacks can find and cancel the pending post.
     */
    private val retry = Runnable { retryNow() }
    private val prefetch = Runnable { flacQaEvent("prefetch_next", "index=${player?.nextMediaItemIndex}") }
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Network callbacks arrive off the main thread; the action is posted so that player state
        // is touched only on the main thread.
        override fun onAvailable(network: Network) { handler.post(DeferredServiceAction(this@MusicPlaybackService, 1)) }
        override fun onLost(network: Network) { handler.post(DeferredServiceAction(this@MusicPlaybackService, 1)) }
    }

    val networkUsable: Boolean
        get() {
            // True only when the active network's capabilities include INTERNET; no capabilities
            // gives false.
            val connectivity = getSystemService(ConnectivityManager::class.java)!!
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

    override fun onCreate() {
        super.onCreate()
        val exoPlayer = ExoPlayer.Builder(this)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        exoPlayer.addListener(PlayerEventListener(this))
        exoPlayer.addListener(object : Player.Listener {
            // The position ticks every second from the moment playback starts.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    // Removing first keeps a single pending tick when playback starts again and
                    // again.
                    handler.removeCallbacks(ticker)
                    handler.postDelayed(ticker, 1_000L)
                }
            }
        })
        exoPlayer.addAnalyticsListener(QaAnalyticsListener(this))
        player = exoPlayer
        // The session wraps RemoteControls, so controls from the notification or a headset pass
        // through it before reaching the player.
        session = MediaSession.Builder(this, RemoteControls(exoPlayer)).build().also { addSession(it) }
        getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(networkCallback)
        // Runs after the player exists, since restoreSnapshot loads the saved queue into it.
        restoreSnapshot()
        // Starts the ticker once at creation, before any playback.
        handler.post(ticker)
    }

    /**
     * Every controller is given the same session.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    /** Commands from the app run on the main thread (a kind-22 action); media buttons go to the session. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_COMMAND) {
            // DispatchTask kind 22 carries the intent to the main thread; returning here keeps the
            // command out of the session's own handling.
            handler.post(DispatchTask(22, this, intent))
            // Not sticky: if the process dies, the service is not restarted to deliver this
            // command again.
            return START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Saved before the player is released, since persistRestoreSnapshot returns early once
        // there is no player.
        persistRestoreSnapshot(force = true)
        // Drops every pending post on the handler, including the ticker, a retry, the prefetch and
        // a queued refresh.
        handler.removeCallbacksAndMessages(null)
        getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(networkCallback)
        session?.release()
        player?.release()
        player = null
        super.onDestroy()
    }

    /** The media session's controls (notification, headset, other apps) are also sent to Dart. */
    private inner class RemoteControls(player: Player) : ForwardingPlayer(player) {
        private fun remote(action: String) {
            // With no activity nothing is sent, but only remote returns; the player still carries
            // out the control.
            handler.post(DispatchTask(7, activity ?: return, action))
        }
        override fun play() { remote("play"); super.play() }
        override fun pause() { remote("pause"); super.pause() }
        /**
         * Both next variants are reported as next, so Dart sees one action whichever call the
         * controller makes.
         */
        override fun seekToNext() { remote("next"); super.seekToNext() }
        override fun seekToNextMediaItem() { remote("next"); super.seekToNextMediaItem() }
        override fun seekToPrevious() { remote("previous"); super.seekToPrevious() }
        override fun seekToPreviousMediaItem() { remote("previous"); super.seekToPreviousMediaItem() }
        override fun stop() { remote("stop"); super.stop() }
    }

    /**
     * A command from Dart (see MainActivity.sendMusicCommand); an unknown one is ignored, a queue
     * naming a track that is not in the library publishes music_track_not_found.
     */
    fun handleBridgeCommand(intent: Intent) {
        try {
            runCommand(intent)
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught; its message, such as music_track_not_found,
            // becomes the last error and stays in later states.
            publishState(force = true, error = e.message)
        }
    }

    private fun runCommand(intent: Intent) {
        // Without a player every command is dropped, and nothing is saved or published.
        val exoPlayer = player ?: return
        when (intent.getStringExtra(EXTRA_COMMAND)) {
            "setQueue" -> {
                // Cleared before the new items are read, so Entries from the old queue do not
                // remain.
                entries.clear()
                val items = queueItems(intent.getStringExtra("queue"))
                // startIndex and startPositionMs default to 0 when the Intent lacks them.
                exoPlayer.setMediaItems(items, intent.getIntExtra("startIndex", 0), intent.getLongExtra("startPositionMs", 0L))
                // prepare and then play start playback at once, unlike restoreSnapshot, which only
                // prepares.
                exoPlayer.prepare()
                exoPlayer.play()
            }
            "insertQueue" -> exoPlayer.addMediaItems(intent.getIntExtra("index", exoPlayer.mediaItemCount), queueItems(intent.getStringExtra("queue")))
            "play" -> { if (exoPlayer.playbackState == Player.STATE_IDLE) exoPlayer.prepare(); exoPlayer.play() }
            "pause" -> exoPlayer.pause()
            "stop" -> { exoPlayer.stop(); exoPlayer.clearMediaItems(); entries.clear() }
            "seekTo" -> exoPlayer.seekTo(intent.getLongExtra("positionMs", 0L))
            "seekToItem" -> exoPlayer.seekTo(intent.getIntExtra("index", 0), intent.getLongExtra("positionMs", 0L))
            "skipToIndex" -> exoPlayer.seekTo(intent.getIntExtra("index", 0), 0L)
            "next" -> exoPlayer.seekToNextMediaItem()
            "previous" -> exoPlayer.seekToPreviousMediaItem()
            "moveItem" -> exoPlayer.moveMediaItem(intent.getIntExtra("from", 0), intent.getIntExtra("to", 0))
            "removeItems" -> {
                val from = intent.getIntExtra("index", 0)
                // Removes count items starting at index; example: index 2 with count 3 removes
                // items 2, 3 and 4, and a missing count removes one.
                exoPlayer.removeMediaItems(from, from + intent.getIntExtra("count", 1))
            }
            "setRepeatMode" -> exoPlayer.repeatMode = intent.getIntExtra("repeatMode", Player.REPEAT_MODE_OFF)
            "setQaEnabled" -> {
                // Stored in the player's preferences, which flacQaEnabled reads on every check, so
                // the change applies at once.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("flacQa", intent.getBooleanExtra("enabled", false)).apply()
                // Switching QA either on or off starts an empty event list.
                qaEvents.clear()
            }
            else -> return
        }
        // Only recognised commands get here; each one saves the queue and publishes, bypassing
        // both the 10 s save throttle and the equality check.
        persistRestoreSnapshot(force = true)
        publishState(force = true)
    }

    /**
     * Queue items from JSON: {id, url, title, artist}; a downloaded track may be named by its library
     * id alone (media:, legacy:, document:) and plays from its uri.
     */
    private fun queueItems(json: String?): List<MediaItem> {
        // A null string parses as an empty array and gives an empty list.
        val array = JSONArray(json ?: "[]")
        val items = ArrayList<MediaItem>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val id = item.optString("id")
            var uri = item.optString("url")
            // An empty url, which optString also returns for an absent one, means a library id;
            // the track's file uri replaces it.
            if (uri.isEmpty()) {
                uri = MusicLibraryUtils.findTrackById(this, id)?.uri?.toString()
                    ?: throw IllegalArgumentException("music_track_not_found")
            }
            val entry = Entry(id, uri, item.optString("title"), item.optString("artist"))
            // A later item with the same id replaces this Entry in the map.
            entries[id] = entry
            items.add(mediaItem(entry))
        }
        return items
    }

    /**
     * The media id set here is the key that entries and state() use.
     */
    private fun mediaItem(entry: Entry): MediaItem = MediaItem.Builder().setMediaId(entry.id).setUri(Uri.parse(entry.uri))
        .setMediaMetadata(MediaMetadata.Builder().setTitle(entry.title).setArtist(entry.artist).build()).build()

    /** The state Dart shows: the queue, the current item, position, modes and the last error. */
    private fun state(error: String?): Map<String, Any?> {
        val exoPlayer = player
        val state = LinkedHashMap<String, Any?>()
        // The !! holds: with no player the range is empty and the lambda never runs.
        state["queue"] = (0 until (exoPlayer?.mediaItemCount ?: 0)).map { exoPlayer!!.getMediaItemAt(it).mediaId }
        state["mediaId"] = exoPlayer?.currentMediaItem?.mediaId
        state["index"] = exoPlayer?.currentMediaItemIndex ?: -1
        state["playing"] = exoPlayer?.isPlaying ?: false
        state["playWhenReady"] = exoPlayer?.playWhenReady ?: false
        state["playbackState"] = when (exoPlayer?.playbackState) {
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> "ready"
            Player.STATE_ENDED -> "ended"
            else -> "idle"
        }
        state["positionMs"] = exoPlayer?.currentPosition ?: 0L
        // An unknown duration, C.TIME_UNSET, is sent as 0.
        state["durationMs"] = exoPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L
        state["repeatMode"] = exoPlayer?.repeatMode ?: 0
        // An explicit error wins; otherwise the stored one is repeated, so an error stays visible
        // until lastPlaybackError is set again.
        state["error"] = error ?: lastPlaybackError
        state["retryCount"] = retryCount
        state["interruption"] = lastInterruptionReason
        state["recovery"] = lastRecoveryReason
        if (lastReport != null) state["report"] = lastReport
        // A copy, so later events do not change a map already handed to Dart or kept in
        // lastPublished.
        if (flacQaEnabled()) state["qaEvents"] = ArrayList(qaEvents)
        return state
    }

    /** Sends the state to Dart, unless it is the one sent last (force sends it anyway). */
    fun publishState(force: Boolean = false, error: String? = null) {
        // An explicit error is stored first, so later unforced states keep reporting it.
        if (error != null) lastPlaybackError = error
        val state = state(error)
        // Example: while paused, two ticks give equal maps and the second is not sent; while
        // playing, positionMs differs, so each tick is sent.
        if (!force && state == lastPublished) return
        lastPublished = state
        // Posted rather than sent inline; with no activity, the state is dropped.
        handler.post(DispatchTask(8, activity ?: return, state))
    }

    /** The ticking position, while playing. */
    fun publishProgressState() {
        // While paused, the tick publishes nothing.
        if (player?.isPlaying == true) publishState()
    }

    /** Listening reports (start, progress, pause, complete, skip) reach Dart in the state. */
    fun reportCurrent(event: String, deltaSeconds: Long, complete: Boolean = false) {
        // With no current item, or one without an Entry, nothing is reported.
        val entry = entries[player?.currentMediaItem?.mediaId] ?: return
        // Negative deltas count as 0 here but are reported as given.
        entry.listenedSeconds += deltaSeconds.coerceAtLeast(0L)
        if (complete) entry.completed = true
        lastReport = mapOf("event" to event, "mediaId" to entry.id, "deltaSeconds" to deltaSeconds,
            "listenedSeconds" to entry.listenedSeconds, "complete" to entry.completed)
        publishState(force = true)
    }

    /** The item left behind: complete when it was played to its end (or ended), else a skip. */
    fun reportTerminalFor(id: String) {
        val entry = entries[id] ?: return
        // Example: a 180 000 ms track left at 178 500 ms is within the 2 000 ms margin and counts
        // as complete; left at 170 000 ms it is a skip, unless it was already completed. A
        // duration of 0 (unknown) never completes by position.
        if (entry.durationMs > 0L && entry.positionMs >= entry.durationMs - PREMATURE_END_MARGIN_MS) {
            entry.completed = true
        }
        lastReport = mapOf("event" to if (entry.completed) "complete" else "skip", "mediaId" to id,
            "deltaSeconds" to 0L, "listenedSeconds" to entry.listenedSeconds, "complete" to entry.completed)
        publishState(force = true)
    }

    fun ensureStarted(mediaId: String?) {
        val entry = entries[mediaId] ?: return
        if (!entry.started) {
            entry.started = true
            // Listening is counted from this moment on; the start report itself carries a delta of
            // 0.
            listenMarkElapsed = SystemClock.elapsedRealtime()
            reportCurrent("start", 0L)
        }
    }

    /** Whole seconds listened since the last count; while paused only when allowed. */
    fun listenedDeltaSeconds(allowPausedDelta: Boolean): Long {
        // Returns 0 without moving the mark, so a paused stretch is still counted by a later call
        // that allows it.
        if (player?.isPlaying != true && !allowPausedDelta) return 0L
        val now = SystemClock.elapsedRealtime()
        val delta = (now - listenMarkElapsed) / 1000L
        // Only whole seconds are taken, and the mark moves by exactly those, so the remainder
        // carries over. Example: mark 0 and now 2 700 give 2 and move the mark to 2 000; at 3 400
        // the next call gives 1.
        listenMarkElapsed += delta * 1000L
        return delta
    }

    fun updateEntryPosition() {
        val exoPlayer = player ?: return
        val entry = entries[exoPlayer.currentMediaItem?.mediaId] ?: return
        entry.positionMs = exoPlayer.currentPosition
        // C.TIME_UNSET is negative and becomes 0, which reportTerminalFor treats as an unknown
        // duration.
        entry.durationMs = exoPlayer.duration.coerceAtLeast(0L)
    }

    /** The queue, index and position, for a restart; at most every 10 s unless forced. */
    fun persistRestoreSnapshot(force: Boolean) {
        val exoPlayer = player ?: return
        val now = SystemClock.elapsedRealtime()
        // Unforced calls within 10 s of the last save are dropped; forced calls also restart the
        // 10 s window.
        if (!force && now - lastSnapshotElapsed < 10_000L) return
        lastSnapshotElapsed = now
        val queue = JSONArray()
        for (i in 0 until exoPlayer.mediaItemCount) {
            // Items without an Entry are left out of the saved queue.
            val entry = entries[exoPlayer.getMediaItemAt(i).mediaId] ?: continue
            queue.put(JSONObject().put("id", entry.id).put("url", entry.uri).put("title", entry.title).put("artist", entry.artist))
        }
        // apply() saves in the background, even for onDestroy's forced call.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("queue", queue.toString())
            .putInt("index", exoPlayer.currentMediaItemIndex).putLong("positionMs", exoPlayer.currentPosition)
            .putInt("repeatMode", exoPlayer.repeatMode).apply()
    }

    /** The saved queue comes back paused where it was. */
    private fun restoreSnapshot() {
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        // Any parse or lookup failure leaves the player empty, and nothing is restored.
        val items = try { queueItems(prefs.getString("queue", "[]")) } catch (e: Exception) { return }
        if (items.isEmpty()) return
        player?.repeatMode = prefs.getInt("repeatMode", Player.REPEAT_MODE_OFF)
        // The saved index is clamped into the restored queue; example: index 7 with 5 items gives
        // 4.
        player?.setMediaItems(items, prefs.getInt("index", 0).coerceIn(0, items.size - 1), prefs.getLong("positionMs", 0L))
        // Prepared only, so the restored queue waits paused until a play command.
        player?.prepare()
    }

    fun scheduleMediaNotificationRefresh() {
        handler.removeCallbacks(notificationRefresh)
        // Calls within 250 ms of each other collapse into one refresh.
        handler.postDelayed(notificationRefresh, 250L)
    }

    fun runMediaNotificationRefresh() {
        val current = session ?: return
        // The second argument is true while playWhenReady is set, which media3 reads as needing a
        // foreground start.
        onUpdateNotification(current, player?.playWhenReady == true)
    }

    fun scheduleNextTrackPrefetch() {
        handler.removeCallbacks(prefetch)
        // Each call restarts the 5 s wait; the event fires only if no further call or cancel comes
        // within it.
        handler.postDelayed(prefetch, 5_000L)
    }

    fun cancelNextTrackPrefetch() {
        handler.removeCallbacks(prefetch)
    }

    /** Back online, a track that waited for the network plays again from where it stopped. */
    fun applyNetworkChange() {
        // Only a track parked as waiting_for_network is retried; any other change just publishes,
        // unforced.
        if (networkUsable && lastRecoveryReason == "waiting_for_network") {
            lastRecoveryReason = "network_restored"
            retryNow()
        } else {
            publishState()
        }
    }

    fun isDeviceInteractive(): Boolean = getSystemService(PowerManager::class.java)!!.isInteractive

    /** Up to 3 retries, 1 s, 2 s then 4 s apart; then the error stays. */
    fun scheduleRetry() {
        // Any retry already pending is replaced, never stacked.
        handler.removeCallbacks(retry)
        if (retryCount >= MAX_RETRIES) {
            lastRecoveryReason = "retries_exhausted"
            publishState(force = true)
            return
        }
        retryCount++
        lastRecoveryReason = "retry"
        // The delay is 1000 shl (n - 1): retries 1, 2 and 3 wait 1 000, 2 000 and 4 000 ms, and
        // the call after the third reports retries_exhausted.
        handler.postDelayed(retry, 1000L shl (retryCount - 1))
    }

    fun cancelPendingRetry() {
        handler.removeCallbacks(retry)
    }

    private fun retryNow() {
        val exoPlayer = player ?: return
        // An empty queue has nothing to retry, and nothing is published.
        if (exoPlayer.mediaItemCount == 0) return
        // The index is clamped into the current queue, so a shorter queue still gets a valid seek;
        // example: index 5 with 3 items gives 2.
        exoPlayer.seekTo(retryMediaIndex.coerceAtMost(exoPlayer.mediaItemCount - 1), retryPositionMs)
        exoPlayer.playWhenReady = retryPlayWhenReady
        exoPlayer.prepare()
        publishState(force = true)
    }

    /**
     * A stream that ends well before its duration was cut off: it resumes where it ended, twice at
     * most at the same position.
     */
    fun recoverPrematureEndIfNeeded(): Boolean {
        val exoPlayer = player ?: return false
        val duration = exoPlayer.duration
        val position = exoPlayer.currentPosition
        // An unknown duration, or a position within 2 000 ms of the end, counts as a normal end:
        // it returns false and leaves the counters unchanged.
        if (duration == C.TIME_UNSET || position >= duration - PREMATURE_END_MARGIN_MS) return false
        // Example: ending at 120 000 ms three times in a row gives counts 1, 2 and 3, and the
        // third returns false.
        prematureEndRecoveriesAtSamePosition = if (position == lastPrematureEndPositionMs) prematureEndRecoveriesAtSamePosition + 1 else 1
        lastPrematureEndPositionMs = position
        if (prematureEndRecoveriesAtSamePosition > 2) return false
        lastRecoveryReason = "premature_end"
        // Seeks within the same item to where it stopped, then prepares and plays again.
        exoPlayer.seekTo(exoPlayer.currentMediaItemIndex, position)
        exoPlayer.prepare()
        exoPlayer.play()
        return true
    }

    fun resetStallRecoveryState() {
        stallRecoveries = 0
    }

    /** Buffering for 15 s while online counts as a stall: the item is prepared again, twice at most. */
    fun monitorStreamHealth() {
        val exoPlayer = player ?: return
        // 0 means not buffering, and less than 15 s of buffering is not yet a stall.
        if (bufferingSinceElapsed <= 0L || SystemClock.elapsedRealtime() - bufferingSinceElapsed < STALL_MS) return
        // Buffering while offline is left alone without using up a recovery; after two recoveries
        // nothing more is tried until resetStallRecoveryState.
        if (!networkUsable || stallRecoveries >= 2) return
        stallRecoveries++
        bufferingSinceElapsed = SystemClock.elapsedRealtime()
        lastRecoveryReason = "stall"
        exoPlayer.seekTo(exoPlayer.currentMediaItemIndex, exoPlayer.currentPosition)
        exoPlayer.prepare()
    }

    /**
     * Read from preferences on each call, so setQaEnabled takes effect without any other state.
     */
    fun flacQaEnabled(): Boolean = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("flacQa", false)

    /** While QA is on (setQaEnabled), each event is logged and the last 20 go out with the state. */
    fun flacQaEvent(name: String, detail: String = "") {
        if (!flacQaEnabled()) return
        val line = if (detail.isEmpty()) name else "$name $detail"
        Log.d("ALRAVO_FLAC_QA", line)
        qaEvents.add(line)
        // The oldest line is dropped once the list reaches 21, which keeps the last 20.
        if (qaEvents.size > 20) qaEvents.removeAt(0)
    }

    /** Every 10 s while QA is on: position and buffered position. */
    fun flacQaHeartbeat() {
        val exoPlayer = player ?: return
        val now = SystemClock.elapsedRealtime()
        // At most one line per 10 s, and only while QA is on.
        if (!flacQaEnabled() || now - lastHeartbeatElapsed < 10_000L) return
        lastHeartbeatElapsed = now
        flacQaEvent("heartbeat", "position_ms=${exoPlayer.currentPosition} buffered_ms=${exoPlayer.bufferedPosition}")
    }

    /**
     * MainActivity builds its Intents with ACTION_COMMAND and EXTRA_COMMAND, which onStartCommand
     * and runCommand read.
     */
    companion object {
        const val ACTION_COMMAND = "com.alravo.app.music.COMMAND"
        const val EXTRA_COMMAND = "command"
        private const val PREFS = "alravo_music"
        /**
         * Retries allowed per error before retries_exhausted.
         */
        private const val MAX_RETRIES = 3
        /**
         * Within this many ms of the duration, an end counts as complete rather than premature.
         */
        private const val PREMATURE_END_MARGIN_MS = 2_000L
        /**
         * Buffering this long while online counts as a stall.
         */
        private const val STALL_MS = 15_000L

        /** The activity whose channel gets the state and the remote commands; null while none runs. */
        @JvmField
        var activity: MainActivity? = null
    }
}
