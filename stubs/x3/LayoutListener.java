package x3;

import android.app.Activity;

/** Stand-in for androidx.window's SidecarWindowBackend.WindowLayoutChangeCallbackWrapper. */
public final class LayoutListener {
  public final Activity activity;
  public final androidx.core.util.Consumer<u3.WindowLayout> consumer;
  public u3.WindowLayout lastInfo;

  /**
   * Unlike androidx.window's wrapper, this takes no executor and has no accept method that sets
   * lastInfo.
   */
  public LayoutListener(Activity activity, androidx.core.util.Consumer<u3.WindowLayout> consumer) {
    this.activity = activity;
    this.consumer = consumer;
  }
}
