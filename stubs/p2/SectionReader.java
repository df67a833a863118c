package p2;

/** Stand-in for media3's SectionPayloadReader. */
public interface SectionReader {
  void attach(o0.TimeOffsetAdjuster adjuster, i1.OutputSink output, TrackIds trackIds);

  void writeSample(o0.ByteReader data);
}
