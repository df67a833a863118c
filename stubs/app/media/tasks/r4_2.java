package app.media.tasks;

/** Stand-in for media3-session's SessionPositionInfo: its event time (c). */
public class r4_2 {
  public long c;
}
