package s2;

import android.content.Intent;

/** Stand-in for media3-session MediaSessionImpl (package-private there), as far as DispatchTask uses it. */
public class f2_2 {
  public c3_2 h;
  public l4_2 t;
  public d2_2 v;
  public j4_2 s;
  public u1_2 mediaButtonController;
  public Object player;

  /** Sets the player the session publishes. */
  public void h(Object player) {
    this.player = player;
  }

  /** The controller of the media button event being handled, or null. */
  public u1_2 g() {
    return mediaButtonController;
  }

  /** Handles a media button intent from that controller; false when it holds no key event. */
  public boolean q(u1_2 controller, Intent intent) {
    return intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) != null;
  }
}
