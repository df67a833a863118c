/*
 * Resumption frame for QuickReplyWorker.doWork. Between suspensions it keeps the engine holder,
 * the pending deferred, the reply ids, the request key, the encrypted text, a caught error and the
 * work result. invokeSuspend saves the resumed value, sets the sign bit of label and calls doWork
 * again with this frame.
 */
package app.messagepush;

import androidx.work.ListenableWorker;

import com.alravo.app.notifications.QuickReplyWorker;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CompletableDeferred;

/** Continuation state for the quick reply worker's suspending work. */
public final class ReplyContinuation extends ContinuationImpl {
   public Ref.ObjectRef engine;

   public CompletableDeferred deferred;

   public Throwable error;

   public ListenableWorker.Result workResult;

   /* synthetic */ public Object result;

   public int label;

   public long threadId;

   public long senderId;

   public String requestKey;

   public String encryptedText;

   public final QuickReplyWorker this$0;

   public ReplyContinuation(QuickReplyWorker worker, Continuation completion) {
      super(completion);
      this.this$0 = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.doWork(this);
   }
}
