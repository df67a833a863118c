package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Stand-in for Flutter's FlutterInjector: the process-wide holder of the FlutterLoader. */
public final class FlutterInjector {
  private static final FlutterInjector instance = new FlutterInjector();
  private final FlutterLoader flutterLoader = new FlutterLoader();

  public static FlutterInjector instance() {
    return instance;
  }

  public FlutterLoader flutterLoader() {
    return flutterLoader;
  }
}
