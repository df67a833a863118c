package i1;

/** Stand-in for media3's FlacStreamMetadata: sample rate (e), total samples (j). */
public class t_2 {
  public long e;
  public long j;
}
