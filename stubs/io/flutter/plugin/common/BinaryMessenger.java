/*
 * Unlike Flutter's BinaryMessenger, this has no two-argument send and no task-queue overloads.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not in this repository): encoded
 * messages between the app's channels and the Dart side ({@code dart.DartConsole}), in-process.
 */
public interface BinaryMessenger {
  /** Sends a message to Dart; the callback, if any, gets Dart's reply (null for none). */
  void send(String channel, ByteBuffer message, BinaryReply callback);

  /** Installs (or, with null, removes) the handler of the messages Dart sends on a channel. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  /** Gets each message sent on its channel, with the reply. */
  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  /** The reply to a message, null for none. */
  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
