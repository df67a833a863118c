package s2;

/** Stand-in for media3-session MediaControllerStub.ControllerTask (package-private there). */
public interface g1_2 {
  void j(a1_2 controller);
}
