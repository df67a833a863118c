package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not in this repository). It carries
 * method calls in-process, already decoded, between the app's channels and the Dart console
 * ({@code dart.DartConsole}); no byte encoding is done.
 */
public interface BinaryMessenger {
  /** Installs (or, with null, removes) the handler that receives the calls Dart makes on a channel. */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Sends a call from the app to Dart; the callback, if any, gets Dart's answer. */
  void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
