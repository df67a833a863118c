package platform;

import app.platform2.MessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's KeyEventChannel: the channel key events are sent to Dart on. */
public final class KeyChannel {
  public final MessageChannel channel;

  public KeyChannel(BinaryMessenger messenger) {
    this.channel = new MessageChannel(messenger, "flutter/keyevent");
  }
}
