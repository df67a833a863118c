package app.media.tasks;

/** Stand-in for media3-session's MediaSessionStub statics (i1: send a session result). */
public final class e4_2 {
  private e4_2() {}

  public static void i1(f2_2 session, s2.u1_2 controller, int sequence, s4_2 result) {
    // Sends nothing, and only a null session throws; media3 delivers the result to the controller.
    session.getClass();
  }
}
