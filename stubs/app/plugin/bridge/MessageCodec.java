package app.plugin.bridge;

import io.flutter.plugin.common.MethodCall;
import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's MethodCodec, under the name the channel code gives it: a call and its
 * reply envelope as bytes. decodeEnvelope throws FlutterException for an error envelope.
 */
public interface MessageCodec {
  ByteBuffer encodeMethodCall(MethodCall call);

  MethodCall decodeMethodCall(ByteBuffer message);

  ByteBuffer encodeSuccess(Object result);

  ByteBuffer encodeError(String errorCode, String errorMessage, Object errorDetails);

  /** An "error" envelope with the message and the stack trace of an exception in a handler. */
  ByteBuffer encodeErrorEnvelope(String errorMessage, String stacktrace);

  Object decodeEnvelope(ByteBuffer envelope);
}
