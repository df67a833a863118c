package io.flutter.embedding.android;

import android.view.KeyEvent;
import keyboard.KeyResult;

/**
 * Stand-in for Flutter's KeyboardManager.Responder (named c0 where the app implements it): takes a
 * key event and tells the result whether the framework handled it.
 */
public interface c0 {
  void a(KeyEvent event, KeyResult result);
}
