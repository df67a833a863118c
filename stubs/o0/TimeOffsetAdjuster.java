package o0;

/** Stand-in for media3's TimestampAdjuster. */
public final class TimeOffsetAdjuster {
  public long lastTimestampUs = -9223372036854775807L;
  public long offsetUs = -9223372036854775807L;
  public long firstSampleTimestampUs = -9223372036854775807L;

  public long firstSampleTimestampUs() {
    return firstSampleTimestampUs;
  }
}
