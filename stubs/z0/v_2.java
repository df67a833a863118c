package z0;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for media3 MediaCodecUtil under the name the code gives it. */
public final class v_2 {
  private v_2() {}

  /** getDecoderInfos */
  public static List e(String mimeType, boolean secure, boolean tunneling) throws t_2 {
    try {
      List<n_2> infos = new ArrayList<>();
      for (MediaCodecInfo info : MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling)) {
        infos.add(new n_2(info));
      }
      return infos;
    } catch (MediaCodecUtil.DecoderQueryException e) {
      throw new t_2(e);
    }
  }

  /** getAlternativeCodecMimeType */
  public static String c(l0.w_2 format) {
    return MediaCodecUtil.getAlternativeCodecMimeType(format.format);
  }
}
