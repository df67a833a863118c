/*
 * Self-rescheduling tick on the service handler that, while a player exists, updates the entry
 * position, runs QA and stream-health checks, reports listened progress when playing, saves a
 * non-forced restore snapshot and publishes progress. Each run posts itself again, so one initial
 * post keeps it going; the delay is 15 s when idle and 1 s or 2.5 s (screen interactive or not)
 * while playing, waiting to play or buffering.
 */
package app.music

import androidx.media3.common.Player
import com.alravo.app.music.MusicPlaybackService

class PlaybackTicker(private val service: MusicPlaybackService) : Runnable {
    override fun run() {
        var interval = 15_000L
        if (service.player != null) {
            service.updateEntryPosition()
            service.flacQaHeartbeat()
            service.monitorStreamHealth()
            if (service.player!!.isPlaying) {
                val delta = service.listenedDeltaSeconds(allowPausedDelta = false)
                if (delta > 0) {
                    service.reportCurrent("progress", delta)
                }
            }
            service.persistRestoreSnapshot(force = false)
            service.publishProgressState()
            // Tick faster while playing, waiting to play or buffering (state 2).
            if (service.player!!.isPlaying || service.player!!.playWhenReady) {
                interval = if (service.isDeviceInteractive()) 1_000L else 2_500L
            } else if (service.player!!.playbackState == Player.STATE_BUFFERING) {
                interval = if (service.isDeviceInteractive()) 1_000L else 2_500L
            }
        }
        service.handler.postDelayed(this, interval)
    }
}
