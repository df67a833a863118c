package s2;

/** Stand-in for media3-session MediaControllerStub (package-private there), as far as g_2 uses it. */
public class a1_2 {
  /** Released: no more requests run. */
  public boolean o;
}
