package app.music

import transport.a0_2
import transport.v_2
import com.alravo.app.music.MusicPlaybackService
import java.io.IOException
import l0.w_2
import v0.a_2
import v0.b_2

class QaAnalyticsListener(private val service: MusicPlaybackService) : b_2 {
    override fun i(eventTime: a_2) {
        service.flacQaEvent("audio_position_advancing")
    }

    override fun f(eventTime: a_2, format: w_2) {
        service.flacQaEvent(
            "audio_input_format",
            "mime=${format.p ?: "unknown"} rate=${format.L} channels=${format.J} avg_bps=${format.i} peak_bps=${format.j}",
        )
    }

    override fun b(eventTime: a_2, decoderName: String) {
        // Every character outside letters, digits, underscore, dot and dash becomes an underscore,
        // so the decoder name stays one token with no spaces.
        service.flacQaEvent("audio_decoder_initialized", "decoder=${decoderName.replace(Regex("[^A-Za-z0-9_.-]"), "_")}")
    }

    override fun g(
        eventTime: a_2,
        loadEventInfo: v_2,
        mediaLoadData: a0_2,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // The two load callbacks check flacQaEnabled before building their detail strings.
        if (service.flacQaEnabled()) {
            // Any other error type is logged as -1, so http_code is never blank.
            val code = (error as? r0.w_2)?.v ?: -1
            service.flacQaEvent(
                "media_load_error",
                "offset=${loadEventInfo.b.f} http_code=$code canceled=$wasCanceled",
            )
        }
    }

    override fun h(
        eventTime: a_2,
        loadEventInfo: v_2,
        mediaLoadData: a0_2,
    ) {
        if (service.flacQaEnabled()) {
            service.flacQaEvent(
                "media_load_complete",
                "offset=${loadEventInfo.b.f} bytes=${loadEventInfo.g} elapsed_ms=${loadEventInfo.f}",
            )
        }
    }
}
