package s2;

/** Stand-in for media3-session's MediaController listener bridge: connected (C), pending (B), l hands it on. */
public class x_2 {
  public boolean C;
  public v_2 B;
  public v_2 delivered;

  public void l(v_2 controller) {
    delivered = controller;
  }
}
