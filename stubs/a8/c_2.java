package a8;

/** Stand-in for Flutter's KeyboardManager.Responder.OnKeyEventHandledCallback (named c_2, e). */
public interface c_2 {
  void e(boolean handled);
}
