package keyboard;

/**
 * Stand-in for Flutter's OnKeyEventHandledCallback under the name the key responder gives it; the
 * same type as {@link a8.c_2}, whose e is onKeyEventHandled.
 */
public interface KeyResult extends a8.c_2 {
  default void onKeyEventHandled(boolean handled) {
    e(handled);
  }
}
