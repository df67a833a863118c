package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * Stand-in for Flutter's FlutterEngine: holds the engine's Dart executor, its navigation channel
 * and its platform views.
 */
public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
  private final PlatformViewsController platformViewsController = new PlatformViewsController();

  /**
   * Context is unused, and unlike Flutter's engine, no native engine starts and no plugins are
   * registered automatically.
   */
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

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  public void destroy() {
    platformViewsController.disposeAll();
    dartExecutor.detach();
  }
}
