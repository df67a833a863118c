package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for Flutter's PlatformView: an Android view that Flutter embeds in its UI. */
public interface PlatformView {
  View getView();

  default void onFlutterViewAttached(View flutterView) {}

  default void onFlutterViewDetached() {}

  void dispose();

  default void onInputConnectionLocked() {}

  default void onInputConnectionUnlocked() {}
}
