package u2;

import android.view.View;

/** Stand-in for media3-ui's PlayerControlView, as far as its route button is set up. */
public final class ControlsView {
  public RouteButtonHelper routeButtonHelper;

  /** Stand-in for media3-ui's media route button helper. */
  public interface RouteButtonHelper {
    void attach(View button, boolean enabled);
  }
}
