package io.flutter.plugin.common;

import app.platform2.MultiHandler;

/**
 * Stand-in for Flutter's MethodChannel: a named channel on a messenger with a method codec (the
 * standard one unless given). Calls from Dart reach the handler through the app's own copy of
 * Flutter's incoming-call dispatcher ({@link MultiHandler}), which decodes each call and encodes
 * its reply with the codec.
 */
public class MethodChannel {
  private final BinaryMessenger messenger;
  /** Read by the incoming-call dispatcher. */
  public final String name;
  public final MethodCodec codec;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this(messenger, name, StandardMethodCodec.INSTANCE);
  }

  public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : new MultiHandler(handler, this));
  }

  public void invokeMethod(String method, Object arguments) {
    invokeMethod(method, arguments, null);
  }

  /** Sends a call to Dart; the callback, if any, gets the decoded reply. */
  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)),
        callback == null ? null : reply -> {
          if (reply == null) {
            callback.notImplemented();
            return;
          }
          Object result;
          // Other exceptions, such as a corrupted envelope or one thrown by the callback,
          // propagate from here; Flutter's reply handler logs and drops them.
          try {
            result = codec.decodeEnvelope(reply);
          } catch (FlutterException e) {
            callback.error(e.code, e.getMessage(), e.details);
            return;
          }
          callback.success(result);
        });
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
