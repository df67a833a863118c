package app.messagepush;

import java.util.Map;

import app.plugin.bridge.p_2;

import z8.u_2;

/** Sends the reply to the Dart side once it reports that it is ready. */
public final class ReplyChannelHandler implements m8.n_2 {
   public final p_2 channel;

   public final long senderId;

   public final long threadId;

   public final String text;

   public final String requestKey;

   public final t9.l_2 result;

   public ReplyChannelHandler(p_2 channel, long senderId, long threadId, String text, String requestKey, t9.l_2 result) {
      this.channel = channel;
      this.senderId = senderId;
      this.threadId = threadId;
      this.text = text;
      this.requestKey = requestKey;
      this.result = result;
   }

   @Override
   public final void onMethodCall(m8.m_2 call, m8.o reply) {
      // Each "ready" call sends one sendReply. If Dart reports ready twice, the reply goes out
      // twice and result is completed twice.
      if(call.a.equals("ready")) {
         ((l8.k_2)reply).c(null);
         // These argument names must match the ones the Dart sendReply handler reads.
         y8.d_2[] pairs = new y8.d_2[]{new y8.d_2("senderId", this.senderId), new y8.d_2("threadId", this.threadId), new y8.d_2("text", this.text), new y8.d_2("requestKey", this.requestKey)};
         Map arguments = u_2.H(pairs);
         this.channel.a("sendReply", arguments, new ReplyCallback(this.result));
      } else {
         ((l8.k_2)reply).a();
      }
   }
}
