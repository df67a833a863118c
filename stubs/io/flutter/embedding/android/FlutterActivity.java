package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import app.platform2.MultiHandler;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;

/**
 * Stand-in for Flutter's FlutterActivity: makes an engine, shows a FlutterView and lets the
 * subclass configure the engine, as the real one does on create. Key events go to the framework
 * first, through the key responder (the app's copy of Flutter's, on the key event channel); one it
 * leaves unhandled is dispatched on as usual.
 */
public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;
  /** The keyboard's responder: sends each key event to Dart and tells whether it was handled. */
  public KeyboardManager.Responder keyResponder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    FlutterView flutterView = new FlutterView(this);
    setContentView(flutterView);
    flutterEngine.getPlatformViewsController().attachToView(flutterView);
    keyResponder = new MultiHandler(new KeyEventChannel(flutterEngine.getDartExecutor()), new KeyboardManager.CharacterCombiner());
    configureFlutterEngine(flutterEngine);
  }

  /**
   * Empty here; Flutter's default registers the generated plugins on the engine.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {}

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (keyResponder == null) {
      return super.dispatchKeyEvent(event);
    }
    keyResponder.handleEvent(event, handled -> {
      if (!handled) {
        super.dispatchKeyEvent(event);
      }
    });
    return true;
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (flutterEngine != null) {
      flutterEngine.destroy();
      flutterEngine = null;
    }
  }
}
