package io.flutter.embedding.android;

import android.view.KeyEvent;

/**
 * Stand-in for Flutter's KeyboardManager, as far as a key responder uses it: the responder
 * interface and the character combiner.
 */
public class KeyboardManager {
  /** Takes a key event and tells the callback whether the framework handled it. */
  public interface Responder {
    void handleEvent(KeyEvent keyEvent, OnKeyEventHandledCallback onKeyEventHandledCallback);

    interface OnKeyEventHandledCallback {
      void onKeyEventHandled(boolean canHandleEvent);
    }
  }

  /** The character of a key's code point. Dead keys are not combined here. */
  public static class CharacterCombiner {
    public Character applyCombiningCharacterToBaseCharacter(int newCharacterCodePoint) {
      return (char) newCharacterCodePoint;
    }
  }
}
