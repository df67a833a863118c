package s2;

import android.os.Handler;

/** Stand-in for media3-session's MediaController: its handler (e_2), connected flag (g), listener (h). */
public class v_2 {
  public Handler e_2;
  public boolean g;
  public x_2 h;
  public Object d;
  public boolean released;

  /** Releases the controller after a failed connection. */
  public void V0() {
    released = true;
  }
}
