/*
 * Runs one service call chosen by kind: 0 refreshes the media notification, 1 applies a network
 * change, anything else forces a state publish.
 */
package app.music

import com.alravo.app.music.MusicPlaybackService

class DeferredServiceAction(
    private val service: MusicPlaybackService,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> service.runMediaNotificationRefresh()
            1 -> service.applyNetworkChange()
            else -> service.publishState(force = true)
        }
    }
}
