package app.media.tasks;

/** Stand-in for media3-session's SessionCommand: its code. */
public final class SessionCommandItem {
  public final int code;

  public SessionCommandItem(int code) {
    this.code = code;
  }
}
