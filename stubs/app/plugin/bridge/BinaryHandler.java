package app.plugin.bridge;

import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: gets each message sent on its
 * channel, with the reply. The channel code implements it under two names (MultiHandler as
 * handleMethodCall, ResultHandler as onMethodCall, each with its reply type); each delegates to
 * the other, so a handler overrides one of them.
 */
public interface BinaryHandler {
  default void handleMethodCall(ByteBuffer message, dart.BinaryReply reply) {
    onMethodCall(message, reply::reply);
  }

  default void onMethodCall(ByteBuffer message, d8.BinaryReply reply) {
    handleMethodCall(message, reply::send);
  }
}
