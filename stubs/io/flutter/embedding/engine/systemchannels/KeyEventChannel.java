package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMessageCodec;

/** Stand-in for Flutter's KeyEventChannel: the JSON channel key events are sent to Dart on. */
public class KeyEventChannel {
  public final BasicMessageChannel<Object> channel;

  /**
   * Unlike Flutter's KeyEventChannel, this has no method for sending a key event.
   */
  public KeyEventChannel(BinaryMessenger binaryMessenger) {
    this.channel = new BasicMessageChannel<>(binaryMessenger, "flutter/keyevent", JSONMessageCodec.INSTANCE);
  }
}
