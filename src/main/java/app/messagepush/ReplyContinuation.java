package app.messagepush;

import app.runner.x_2;

import com.alravo.app.notifications.QuickReplyWorker;

import m9.p_2;

/** Continuation state for the quick reply worker's suspending work. */
public final class ReplyContinuation extends e9.c_2 {
   public p_2 L$2;

   public t9.l_2 L$3;

   public Throwable L$4;

   public x_2 L$5;

   /* synthetic */ public Object result;

   public int label;

   public long J$0;

   public long J$1;

   public String L$0;

   public String L$1;

   public final QuickReplyWorker this$0;

   public ReplyContinuation(QuickReplyWorker worker, e9.c_2 completion) {
      super(completion);
      this.this$0 = worker;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      // The sign bit marks this call as a resumption. The lower bits still hold the step to
      // continue from, so they must stay intact here.
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.a(this);
   }
}
