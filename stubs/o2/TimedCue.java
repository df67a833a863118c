package o2;

/** Stand-in for media3's WebvttCueInfo: a cue and its start and end times. */
public final class TimedCue {
  public final n0.TextCue cue;
  public final long startTimeUs;
  public final long endTimeUs;

  public TimedCue(n0.TextCue cue, long startTimeUs, long endTimeUs) {
    this.cue = cue;
    this.startTimeUs = startTimeUs;
    this.endTimeUs = endTimeUs;
  }
}
