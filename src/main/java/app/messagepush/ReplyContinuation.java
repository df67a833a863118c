package app.messagepush;

import androidx.work.ListenableWorker;

import com.alravo.app.notifications.QuickReplyWorker;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CompletableDeferred;

/** Continuation state for the quick reply worker's suspending work. */
public final class ReplyContinuation extends ContinuationImpl {
   public Ref.ObjectRef L$2;

   public CompletableDeferred L$3;

   public Throwable L$4;

   public ListenableWorker.Result L$5;

   /* synthetic */ public Object result;

   public int label;

   public long J$0;

   public long J$1;

   public String L$0;

   public String L$1;

   public final QuickReplyWorker this$0;

   public ReplyContinuation(QuickReplyWorker worker, Continuation completion) {
      super(completion);
      this.this$0 = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this call as a resumption. The lower bits still hold the step to
      // continue from, so they must stay intact here.
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.doWork(this);
   }
}
