package s2;

/** Stand-in for media3-session's MediaControllerImplBase task on the controller (run named j). */
public interface g1_2 {
  void j(a1_2 controller);
}
