package app.media.tasks;

/** Stand-in for media3-session's disconnected-controller notice (kind 0), run on the session's handler. */
public final class SessionTask implements Runnable {
  public final SessionCore session;
  public final ControllerInfo controller;
  public final int kind;

  public SessionTask(SessionCore session, ControllerInfo controller, int kind) {
    this.session = session;
    this.controller = controller;
    this.kind = kind;
  }

  @Override
  public void run() {
    // Only throws when sessionCallback is null; media3 hands the disconnected controller on to the
    // session callback here.
    session.sessionCallback.getClass();
  }
}
