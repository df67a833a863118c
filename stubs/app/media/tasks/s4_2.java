package app.media.tasks;

/** Stand-in for media3-session's SessionResult: its result code. */
public final class s4_2 {
  public final int resultCode;

  public s4_2(int resultCode) {
    this.resultCode = resultCode;
  }
}
