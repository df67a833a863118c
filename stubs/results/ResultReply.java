package results;

import app.platform2.MultiHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the result Flutter's MethodChannel dispatcher hands a call's handler (kind 1, with
 * the dispatcher and the message's reply): each answer is encoded with the channel's codec and
 * sent as the reply; notImplemented replies with nothing.
 */
public final class ResultReply implements MethodChannel.Result {
  public final int kind;
  public final MultiHandler dispatcher;
  public final BinaryReply reply;

  public ResultReply(int kind, MultiHandler dispatcher, BinaryReply reply) {
    this.kind = kind;
    this.dispatcher = dispatcher;
    this.reply = reply;
  }

  @Override
  public void success(Object result) {
    reply.reply(((MethodChannel) dispatcher.secondary).codec.encodeSuccessEnvelope(result));
  }

  @Override
  public void error(String errorCode, String errorMessage, Object errorDetails) {
    reply.reply(
        ((MethodChannel) dispatcher.secondary).codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
  }

  @Override
  public void notImplemented() {
    reply.reply(null);
  }
}
