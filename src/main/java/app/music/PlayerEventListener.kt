/*
 * Turns Media3 player callbacks into service bookkeeping: listened-time reports (progress, pause,
 * complete, terminal), retry and error state, interruption labels and next-track prefetch.
 * Handlers write shared service fields, such as retry counters, the buffering start time and the
 * last play-when-ready reason, that later callbacks read. Most handlers end by forcing a restore
 * snapshot, publishing state and scheduling a notification refresh.
 */
package app.music

import android.os.SystemClock
import com.alravo.app.music.MusicPlaybackService
import kotlin.math.max
import androidx.media3.common.Player
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException

class PlayerEventListener(private val service: MusicPlaybackService) : Player.Listener {
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        service.cancelNextTrackPrefetch()
        // Read before previousMediaId is overwritten below; a change to a different id, including
        // to null, closes out the old track's report.
        val previousId = service.previousMediaId
        val nextId = mediaItem?.mediaId
        if (previousId != null && previousId != nextId) {
            service.reportTerminalFor(previousId)
        }
        service.previousMediaId = nextId
        service.flacQaEvent("track_transition")
        service.ensureStarted(nextId)
        // Fresh retry, error, premature-end and stall state for the new item.
        service.retryCount = 0
        service.lastPlaybackError = ""
        service.lastPrematureEndPositionMs = -1L
        service.prematureEndRecoveriesAtSamePosition = 0
        service.resetStallRecoveryState()
        service.cancelPendingRetry()
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
        service.scheduleNextTrackPrefetch()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        service.flacQaEvent("is_playing", "value=$isPlaying position_ms=${max(0L, service.player!!.currentPosition)}")
        if (isPlaying) {
            service.ensureStarted(service.player!!.currentMediaItem?.mediaId)
            // No playback suppression.
            if (service.player!!.playbackSuppressionReason == 0) {
                service.lastInterruptionReason = ""
            }
        } else if (service.player!!.playbackState == Player.STATE_READY) {
            val delta = service.listenedDeltaSeconds(allowPausedDelta = true)
            // Still wanted to play but suppressed (for example by transient focus loss): listened
            // time counts as progress, not a pause, and zero deltas are skipped.
            if (service.player!!.playWhenReady && service.player!!.playbackSuppressionReason != 0) {
                if (delta > 0) {
                    service.reportCurrent("progress", delta)
                }
            } else if (service.lastPlayWhenReadyReason != 5) {
                // Reason 5: paused at the end of a media item.
                service.reportCurrent("pause", delta)
            }
        }
        if (isPlaying) {
            service.scheduleNextTrackPrefetch()
        } else {
            service.cancelNextTrackPrefetch()
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        service.scheduleMediaNotificationRefresh()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Stored so onIsPlayingChanged can skip the pause report after an end-of-item stop.
        service.lastPlayWhenReadyReason = reason
        service.lastInterruptionReason =
            when (reason) {
                2 -> "audio_focus_loss"
                3 -> "audio_becoming_noisy"
                6 -> "suppressed_too_long"
                4 -> if (playWhenReady) "" else "remote_pause"
                else -> if (playWhenReady) "" else service.lastInterruptionReason
            }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
    }

    override fun onPlaybackSuppressionReasonChanged(suppressionReason: Int) {
        // Ending suppression clears the label only while play is still wanted; other values keep
        // it.
        if (suppressionReason == 1) {
            service.lastInterruptionReason = "audio_focus_transient"
        } else if (suppressionReason == 0 && service.player!!.playWhenReady) {
            service.lastInterruptionReason = ""
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        service.flacQaEvent("playback_state", "value=$playbackState")
        when (playbackState) {
            Player.STATE_READY -> {
                service.retryCount = 0
                service.lastPlaybackError = ""
                service.bufferingSinceElapsed = 0L
                service.cancelPendingRetry()
                service.scheduleNextTrackPrefetch()
            }
            Player.STATE_BUFFERING -> {
                service.cancelNextTrackPrefetch()
                // Keeps the first buffering start; READY, ENDED and IDLE zero it.
                if (service.bufferingSinceElapsed <= 0L) {
                    service.bufferingSinceElapsed = SystemClock.elapsedRealtime()
                }
            }
            Player.STATE_ENDED -> {
                service.bufferingSinceElapsed = 0L
                // A true result means the end was handled as premature and recovered, so no
                // completion is reported.
                if (!service.recoverPrematureEndIfNeeded()) {
                    service.reportCurrent("complete", service.listenedDeltaSeconds(allowPausedDelta = true), complete = true)
                }
            }
            Player.STATE_IDLE -> service.bufferingSinceElapsed = 0L
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
    }

    override fun onPlayerError(error: PlaybackException) {
        service.flacQaEvent("player_error", "code=${error.errorCodeName}")
        service.cancelNextTrackPrefetch()
        // Retry is skipped for entries flagged retryDisabled: the error is recorded and published
        // and any pending retry is cancelled.
        val entry = service.entries[service.player!!.currentMediaItem?.mediaId]
        if (entry?.retryDisabled == true) {
            service.cancelPendingRetry()
            service.lastPlaybackError = error.errorCodeName
            service.publishState(error = error.errorCodeName)
            return
        }
        // Saved before the network check, clamped to at least 0, so they are set even if no retry
        // is scheduled.
        service.retryPlayWhenReady = service.player!!.playWhenReady
        service.retryMediaIndex = max(0, service.player!!.currentMediaItemIndex)
        service.retryPositionMs = max(0L, service.player!!.currentPosition)
        // Offline: no retry is scheduled now; state reports NETWORK_OFFLINE with recovery reason
        // waiting_for_network.
        if (!service.networkUsable) {
            service.cancelPendingRetry()
            service.lastRecoveryReason = "waiting_for_network"
            service.publishState(error = "NETWORK_OFFLINE")
            return
        }
        service.publishState(error = error.errorCodeName)
        service.scheduleRetry()
    }

}
