package i1;

/** Stand-in for media3's TrackOutput. */
public interface SampleSink {
  void format(l0.MediaFormat format);

  void sampleData(int length, o0.ByteReader data);

  void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
