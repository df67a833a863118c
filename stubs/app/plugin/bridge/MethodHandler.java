package app.plugin.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for Flutter's MethodChannel.MethodCallHandler under the name its dispatcher
 * (MultiHandler) gives it; MethodChannel.MethodCallHandler is this type.
 */
public interface MethodHandler {
  void onMethodCall(MethodCall call, MethodChannel.Result result);
}
