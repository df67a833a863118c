package app.media.tasks;

/** Stand-in for media3-session's MediaSession.ConnectionResult: accepted or not, with the granted commands. */
public final class ConnectionResult {
  public boolean accepted;
  public SessionCommandSet sessionCommands;
  public l0.CommandSet playerCommands;
}
