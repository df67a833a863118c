package m5;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/**
 * Stand-in for play-services-basement's BackgroundDetector under the name the code gives it: state
 * tells whether the app is in the background, as the served detector does.
 */
public final class StateTracker {
  public static final StateTracker INSTANCE = new StateTracker();
  public final State state = new State();

  private StateTracker() {}

  public static final class State {
    public boolean get() {
      return BackgroundDetector.getInstance().isInBackground();
    }
  }
}
