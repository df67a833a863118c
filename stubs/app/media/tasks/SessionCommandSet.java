package app.media.tasks;

/** Stand-in for media3-session's SessionCommands. */
public final class SessionCommandSet {
  public j6.FixedSet commands;
}
