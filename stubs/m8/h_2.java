package m8;

/** Stand-in for the library class (not identified) that g_2 kind 0 hands a media3-session request to. */
public class h_2 {
  /** Runs the task with its request. */
  public void o(s2.i_2 request) {
    request.run();
  }
}
