package i1;

/** Stand-in for media3's ExtractorOutput. */
public interface OutputSink {
  SampleSink track(int id, int type);
}
