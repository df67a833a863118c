/*
 * Continuation state for RunOnce.runIfNeeded, keeping the instance and a mutex across suspension.
 * On resumption it records the result, sets the sign bit of label and re-enters runIfNeeded on the
 * owner.
 */
package datastore;

import androidx.datastore.core.RunOnce;

import kotlinx.coroutines.sync.Mutex;

public final class MessagingContinuation extends e9.c_2 {
   public int label;
   public RunOnce messagingInstance;
   public Mutex mutex;
   public Object result;
   public final RunOnce owner;

   public MessagingContinuation(RunOnce owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.runIfNeeded(this);
   }
}
