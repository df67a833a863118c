package app.media.tasks;

/** Stand-in for media3-session's MediaSessionStub.ControllerPlayerTask (run named e). */
public interface y3_2 {
  void e(l4_2 player, s2.u1_2 controller);
}
