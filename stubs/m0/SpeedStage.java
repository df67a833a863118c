package m0;

import java.nio.ByteBuffer;

/** Stand-in for media3's SonicAudioProcessor, as far as it is set up here. */
public final class SpeedStage extends AudioStage {
  /**
   * Speed and pitch start at 0 and the formats and buffers at null here, where SonicAudioProcessor
   * starts them at 1, NOT_SET and EMPTY_BUFFER.
   */
  public float speed;
  public float pitch;
  public AudioFormatInfo pendingInputFormat;
  public AudioFormatInfo pendingOutputFormat;
  public AudioFormatInfo inputFormat;
  public AudioFormatInfo outputFormat;
  public ByteBuffer buffer;
  public ByteBuffer outputBuffer;
  public int pendingOutputSampleRate;
}
