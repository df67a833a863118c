package app.media.tasks;

/** Stand-in for media3-session's MediaSession.ControllerInfo: the key of its remote side. */
public final class ControllerInfo {
  public Object remoteKey;
}
