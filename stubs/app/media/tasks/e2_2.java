package app.media.tasks;

/** Stand-in for media3-session's MediaSessionStub.SessionTask (run named b). */
public interface e2_2 {
  Object b(f2_2 session, s2.u1_2 controller, int sequence);
}
