/*
 * Waits for the Dart entrypoint to call ready, then invokes sendReply on the same channel with the
 * reply details. ReplyCallback turns the answer into the pair that completes the deferred, and any
 * other incoming method is answered with notImplemented.
 */
package app.messagepush;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.CompletableDeferred;

/** Sends the reply to the Dart side once it reports that it is ready. */
public final class ReplyChannelHandler implements MethodChannel.MethodCallHandler {
   public final MethodChannel channel;

   public final long senderId;

   public final long threadId;

   public final String text;

   public final String requestKey;

   /**
    * Completed only through ReplyCallback; if Dart never calls ready, nothing here completes it.
    */
   public final CompletableDeferred result;

   public ReplyChannelHandler(MethodChannel channel, long senderId, long threadId, String text, String requestKey, CompletableDeferred result) {
      this.channel = channel;
      this.senderId = senderId;
      this.threadId = threadId;
      this.text = text;
      this.requestKey = requestKey;
      this.result = result;
   }

   @Override
   public final void onMethodCall(MethodCall call, MethodChannel.Result reply) {
      if(call.method.equals("ready")) {
         // ready is acknowledged before sendReply is issued, and each ready call starts its own
         // sendReply.
         reply.success(null);
         // These four keys form the contract with the Dart handler, and the two ids are sent as
         // longs.
         Pair[] pairs = new Pair[]{new Pair("senderId", this.senderId), new Pair("threadId", this.threadId), new Pair("text", this.text), new Pair("requestKey", this.requestKey)};
         Map arguments = MapsKt.mapOf(pairs);
         this.channel.invokeMethod("sendReply", arguments, new ReplyCallback(this.result));
      } else {
         reply.notImplemented();
      }
   }
}
