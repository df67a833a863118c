package app.messagepush;

import app.runner.m0_2;
import app.runner.y_2;

import com.alravo.app.notifications.QuickReplyWorker;

import io.flutter.plugin.platform.s_2;

import l9.p_2;

import t9.t_2;

/**
 * Starts a background Flutter engine whose Dart entrypoint receives the reply
 * over the quick reply channel.
 */
public final class SendReplyJob extends e9.h_2 implements p_2 {
   public final QuickReplyWorker this$0;

   public final m9.p_2 $engine;

   public final long $senderId;

   public final long $threadId;

   public final String $text;

   public final String $requestKey;

   public final t9.l_2 $result;

   public SendReplyJob(QuickReplyWorker worker, m9.p_2 engine, long senderId, long threadId, String text, String requestKey, t9.l_2 result, c9.d_2 continuation) {
      // Arity 2: the block takes a coroutine scope and a continuation, as h receives them.
      super(2, continuation);
      this.this$0 = worker;
      this.$engine = engine;
      this.$senderId = senderId;
      this.$threadId = threadId;
      this.$text = text;
      this.$requestKey = requestKey;
      this.$result = result;
   }

   @Override
   public final Object h(Object scope, Object continuation) {
      t_2 coroutineScope = (t_2)scope;
      SendReplyJob job = (SendReplyJob)this.i((c9.d_2)continuation, coroutineScope);
      y8.i_2 unit = y8.i_2.a;
      job.k(unit);
      return unit;
   }

   @Override
   public final c9.d_2 i(c9.d_2 continuation, Object scope) {
      String requestKey = this.$requestKey;
      t9.l_2 result = this.$result;
      return new SendReplyJob(this.this$0, this.$engine, this.$senderId, this.$threadId, this.$text, requestKey, result, continuation);
   }

   @Override
   public final Object k(Object outcome) {
      t2.e.Q(outcome);
      g1.o loader = (g1.o)m0_2.w().u;
      y_2 worker = this.this$0;
      loader.d(worker.getApplicationContext());
      loader.a(worker.getApplicationContext(), null);
      c8.c_2 engine = new c8.c_2(worker.getApplicationContext(), null, new s_2(), true, false);
      // The engine is stored in the shared holder so the worker can still reach it after this
      // block returns.
      this.$engine.t = engine;
      d8.b_2 executor = engine.b;
      // This channel name must match the one the Dart side opens, or "ready" never reaches the
      // handler.
      m8.p_2 channel = new m8.p_2(executor.x, "com.alravo.app/quick_reply");
      ReplyChannelHandler handler = new ReplyChannelHandler(channel, this.$senderId, this.$threadId, this.$text, this.$requestKey, this.$result);
      // The handler is registered before the entrypoint starts, so a "ready" call made right at
      // Dart startup finds it in place.
      channel.b(handler);
      // This function name must exist in the Dart bundle; otherwise no Dart code calls "ready" and
      // this handler never completes the result.
      d8.a_2 entrypoint = new d8.a_2((String)((m0_2)loader.e).v_3, "alravoQuickReplyBackgroundMain");
      executor.a(entrypoint, null);
      return y8.i_2.a;
   }
}
