/*
 * Forwards ExoPlayer analytics callbacks to the service's QA event log: audio playout start, input
 * format, decoder setup, and per-load completion or error. The load callbacks check flacQaEnabled
 * before building their strings; the audio callbacks call flacQaEvent directly.
 */
package app.music

import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.LoadEventInfo
import com.alravo.app.music.MusicPlaybackService
import java.io.IOException
import androidx.media3.common.Format
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime

class QaAnalyticsListener(private val service: MusicPlaybackService) : AnalyticsListener {
    override fun onAudioPositionAdvancing(eventTime: EventTime, playoutStartSystemTimeMs: Long) {
        service.flacQaEvent("audio_position_advancing")
    }

    override fun onAudioInputFormatChanged(eventTime: EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        // Missing mime prints unknown; numeric fields the format leaves unset print as
        // Format.NO_VALUE.
        service.flacQaEvent(
            "audio_input_format",
            "mime=${format.sampleMimeType ?: "unknown"} rate=${format.sampleRate} channels=${format.channelCount} avg_bps=${format.averageBitrate} peak_bps=${format.peakBitrate}",
        )
    }

    override fun onAudioDecoderInitialized(eventTime: EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
        // Every character outside letters, digits, underscore, dot and hyphen becomes an
        // underscore, e.g. "my decoder" becomes "my_decoder".
        service.flacQaEvent("audio_decoder_initialized", "decoder=${decoderName.replace(Regex("[^A-Za-z0-9_.-]"), "_")}")
    }

    override fun onLoadError(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        if (service.flacQaEnabled()) {
            // Only HTTP response-code failures carry a code; other IOExceptions, such as timeouts,
            // log -1.
            val code = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode ?: -1
            service.flacQaEvent(
                "media_load_error",
                "offset=${loadEventInfo.dataSpec.position} http_code=$code canceled=$wasCanceled",
            )
        }
    }

    override fun onLoadCompleted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // bytes and elapsed_ms come from the finished load; offset is where its data spec started
        // reading.
        if (service.flacQaEnabled()) {
            service.flacQaEvent(
                "media_load_complete",
                "offset=${loadEventInfo.dataSpec.position} bytes=${loadEventInfo.bytesLoaded} elapsed_ms=${loadEventInfo.loadDurationMs}",
            )
        }
    }
}
