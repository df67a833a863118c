package m0;

/** Stand-in for media3's AudioProcessor.AudioFormat. */
public final class AudioFormatInfo {
  public static final AudioFormatInfo NOT_SET = new AudioFormatInfo(-1, -1, -1);
  public final int sampleRate;
  public final int channelCount;
  public final int encoding;

  public AudioFormatInfo(int sampleRate, int channelCount, int encoding) {
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    this.encoding = encoding;
  }
}
