package j4;

import androidx.datastore.core.SimpleActor;
import datastore.i0_2;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.channels.Channel;

/**
 * Stand-in for the shrunk class that merges datastore-core's SimpleActor and Flutter's
 * BasicMessageChannel. As the actor: v is its message queue, over the real actor's channel (reached
 * through its synthetic accessor). As the channel: send (h) and setMessageHandler (i).
 */
public final class i_2 {
  public final Object v;
  public final BasicMessageChannel<Object> channel;
  /** Messages sent to Dart with their replies; no Dart listens on these plugin channels. */
  public final List<Object> sent = new ArrayList<>();

  public i_2(SimpleActor actor) {
    this.v = new v9.e((Channel) i0_2.call(SimpleActor.class, null, "access$getMessageQueue$p", actor));
    this.channel = null;
  }

  public i_2(BinaryMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
    this.v = null;
    channel = new BasicMessageChannel<>(messenger, name, codec, taskQueue);
  }

  /** send */
  public void h(Object message, BasicMessageChannel.Reply<Object> reply) {
    // Unlike BasicMessageChannel.send, nothing goes to the messenger and the reply is never
    // called; the message is only recorded in sent.
    sent.add(message);
  }

  /** setMessageHandler */
  public void i(BasicMessageChannel.MessageHandler<Object> handler) {
    channel.setMessageHandler(handler);
  }
}
