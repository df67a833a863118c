package app.music

import android.os.SystemClock
import com.alravo.app.music.MusicPlaybackService
import kotlin.math.max
import androidx.media3.common.Player.Listener as b1_2
import androidx.media3.common.MediaItem as n0_2
import androidx.media3.common.MediaMetadata as q0_2
import androidx.media3.common.PlaybackException as w0_2
import androidx.media3.exoplayer.ExoPlayer as w_2

class PlayerEventListener(private val service: MusicPlaybackService) : b1_2 {
    override fun onMediaItemTransition(mediaItem: n0_2?, reason: Int) {
        service.cancelNextTrackPrefetch()
        val previousId = service.previousMediaId
        val nextId = mediaItem?.mediaId
        // The first transition, with no previous id, reports nothing; neither does a transition
        // back to the same id.
        if (previousId != null && previousId != nextId) {
            service.reportTerminalFor(previousId)
        }
        service.previousMediaId = nextId
        service.flacQaEvent("track_transition")
        service.ensureStarted(nextId)
        // Retry, premature-end and stall counters belong to one item, so every transition resets
        // them before the new item plays.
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
        service.flacQaEvent("is_playing", "value=$isPlaying position_ms=${max(0L, (service.player as w_2).currentPosition)}")
        if (isPlaying) {
            service.ensureStarted((service.player as w_2).currentMediaItem?.mediaId)
            // No playback suppression.
            if ((service.player as w_2).playbackSuppressionReason == 0) {
                service.lastInterruptionReason = ""
            }
        } else if ((service.player as w_2).playbackState == 3) {
            val delta = service.listenedDeltaSeconds(allowPausedDelta = true)
            // If play is still wanted but suppressed, the stop only counts listened time as
            // progress, and only when positive; otherwise a pause is reported, even with a zero
            // delta.
            if ((service.player as w_2).playWhenReady && (service.player as w_2).playbackSuppressionReason != 0) {
                if (delta > 0) {
                    service.reportCurrent("progress", delta)
                }
            } else if (service.lastPlayWhenReadyReason != 5) {
                // Reason 5: paused at the end of a media item.
                service.reportCurrent("pause", delta)
            }
        }
        // Prefetch follows isPlaying: scheduled while playing, cancelled on any stop.
        if (isPlaying) {
            service.scheduleNextTrackPrefetch()
        } else {
            service.cancelNextTrackPrefetch()
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
    }

    override fun onMediaMetadataChanged(mediaMetadata: q0_2) {
        service.scheduleMediaNotificationRefresh()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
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
        if (suppressionReason == 1) {
            service.lastInterruptionReason = "audio_focus_transient"
        } else if (suppressionReason == 0 && (service.player as w_2).playWhenReady) {
            service.lastInterruptionReason = ""
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        service.flacQaEvent("playback_state", "value=$playbackState")
        when (playbackState) {
            3 -> {
                service.retryCount = 0
                service.lastPlaybackError = ""
                service.bufferingSinceElapsed = 0L
                service.cancelPendingRetry()
                service.scheduleNextTrackPrefetch()
            }
            2 -> {
                service.cancelNextTrackPrefetch()
                // Keeps the earliest buffering start, so repeated state-2 callbacks never move it
                // forward; states 3, 4 and 1 reset it to 0.
                if (service.bufferingSinceElapsed <= 0L) {
                    service.bufferingSinceElapsed = SystemClock.elapsedRealtime()
                }
            }
            4 -> {
                service.bufferingSinceElapsed = 0L
                // Completion is reported only when premature-end recovery does not take over.
                if (!service.recoverPrematureEndIfNeeded()) {
                    service.reportCurrent("complete", service.listenedDeltaSeconds(allowPausedDelta = true), complete = true)
                }
            }
            1 -> service.bufferingSinceElapsed = 0L
        }
        service.persistRestoreSnapshot(force = true)
        service.publishState()
        service.scheduleMediaNotificationRefresh()
    }

    override fun onPlayerError(error: w0_2) {
        service.flacQaEvent("player_error", "code=${error.errorCodeName}")
        service.cancelNextTrackPrefetch()
        // With no current item the lookup gives null, and the retry path below runs.
        val entry = service.entries[(service.player as w_2).currentMediaItem?.mediaId]
        if (entry?.retryDisabled == true) {
            service.cancelPendingRetry()
            service.lastPlaybackError = error.errorCodeName
            service.publishState(error = error.errorCodeName)
            return
        }
        // Index and position are clamped to 0 and saved before the offline check, so the resume
        // point is kept even when no retry is scheduled.
        service.retryPlayWhenReady = (service.player as w_2).playWhenReady
        service.retryMediaIndex = max(0, (service.player as w_2).currentMediaItemIndex)
        service.retryPositionMs = max(0L, (service.player as w_2).currentPosition)
        // Offline, no retry is scheduled and the published error is NETWORK_OFFLINE instead of the
        // player's code.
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
