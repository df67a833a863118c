package io.flutter.plugins.firebase.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for FlutterFire's FlutterFirebasePlugin: the thread pool the plugins' work runs on. */
public interface FlutterFirebasePlugin {
  /**
   * Flutter's interface also declares the per-app constants and reinitialisation methods, which
   * are absent here.
   */
  ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
}
