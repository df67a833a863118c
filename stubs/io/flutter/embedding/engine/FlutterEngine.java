package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's FlutterEngine: holds the engine's Dart executor. */
public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public FlutterEngine(Context context) {}

  public FlutterEngine(
      Context context,
      String[] dartVmArgs,
      boolean automaticallyRegisterPlugins,
      boolean waitForRestorationData) {}

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public void destroy() {
    dartExecutor.detach();
  }
}
