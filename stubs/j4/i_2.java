package j4;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flutter BasicMessageChannel under the name the code gives it. */
public final class i_2 {
  public final BasicMessageChannel<Object> channel;
  /** Messages sent to Dart with their replies; no Dart listens on these plugin channels. */
  public final List<Object> sent = new ArrayList<>();

  public i_2(BinaryMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
    channel = new BasicMessageChannel<>(messenger, name, codec, taskQueue);
  }

  /** send */
  public void h(Object message, BasicMessageChannel.Reply<Object> reply) {
    sent.add(message);
  }

  /** setMessageHandler */
  public void i(BasicMessageChannel.MessageHandler<Object> handler) {
    channel.setMessageHandler(handler);
  }
}
