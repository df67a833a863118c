package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's FlutterActivity: makes an engine, shows a FlutterView and lets the
 * subclass configure the engine, as the real one does on create.
 */
public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    FlutterView flutterView = new FlutterView(this);
    setContentView(flutterView);
    flutterEngine.getPlatformViewsController().attachToView(flutterView);
    configureFlutterEngine(flutterEngine);
  }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {}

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
