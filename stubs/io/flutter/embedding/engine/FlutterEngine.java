package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

/** Stand-in for Flutter's FlutterEngine: holds the engine's Dart executor and its navigation channel. */
public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);

  public FlutterEngine(Context context) {}

  public FlutterEngine(
      Context context,
      String[] dartVmArgs,
      boolean automaticallyRegisterPlugins,
      boolean waitForRestorationData) {}

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public NavigationChannel getNavigationChannel() {
    return navigationChannel;
  }

  public void destroy() {
    dartExecutor.detach();
  }
}
