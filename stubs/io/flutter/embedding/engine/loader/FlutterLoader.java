package io.flutter.embedding.engine.loader;

import android.content.Context;

/**
 * Stand-in for Flutter's FlutterLoader: there is no native library or Dart snapshot to load here,
 * so initialisation only records that it happened; the app bundle is at its default path.
 */
public final class FlutterLoader {
  private boolean initialized;

  public void startInitialization(Context applicationContext) {}

  /**
   * Unlike Flutter's loader, this accepts a call made before startInitialization and ignores both
   * arguments.
   */
  public void ensureInitializationComplete(Context applicationContext, String[] args) {
    initialized = true;
  }

  /** The Flutter assets folder inside the APK, as the real loader reports it by default. */
  public String findAppBundlePath() {
    if (!initialized) {
      throw new IllegalStateException("ensureInitializationComplete must be called first");
    }
    return "flutter_assets";
  }
}
