package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's BasicMessageChannel: a named channel on a messenger whose handler gets
 * each message with a reply. The task queue (Flutter's BinaryMessenger.TaskQueue) is not used.
 */
public final class BasicMessageChannel<T> {
  public final BinaryMessenger messenger;
  public final String name;
  public final MessageCodec<T> codec;
  /** The installed handler; null when none. */
  public MessageHandler<T> handler;

  public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    this(messenger, name, codec, null);
  }

  public BasicMessageChannel(
      BinaryMessenger messenger, String name, MessageCodec<T> codec, Object taskQueue) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  /** Sends a message to Dart, encoded with the codec; the callback, if any, gets the decoded reply. */
  public void send(T message, Reply<T> callback) {
    messenger.send(name, codec.encodeMessage(message),
        callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
  }

  /** Installs (or, with null, removes) the handler of the messages sent on this channel. */
  @SuppressWarnings("unchecked")
  public void setMessageHandler(MessageHandler<T> handler) {
    this.handler = handler;
    // Dart (the console) reaches it as a call on the channel: CHANNEL send MESSAGE.
    messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
      @Override
      public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        // Unlike Flutter, which decodes the message and encodes the reply with the channel's own
        // codec, both go through the standard method codec here, and an exception from the handler
        // is not caught.
        handler.onMessage((T) StandardMethodCodec.INSTANCE.decodeMethodCall(message).arguments,
            value -> reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(value)));
      }
    });
  }

  public interface MessageHandler<T> {
    void onMessage(T message, Reply<T> reply);
  }

  public interface Reply<T> {
    void reply(T reply);
  }
}
