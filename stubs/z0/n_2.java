package z0;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

/** Stand-in for media3 MediaCodecInfo under the name the code gives it. */
public class n_2 {
  public final MediaCodecInfo info;
  /** capabilities */
  public final android.media.MediaCodecInfo.CodecCapabilities d;

  public n_2(MediaCodecInfo info) {
    this.info = info;
    this.d = info.capabilities;
  }
}
