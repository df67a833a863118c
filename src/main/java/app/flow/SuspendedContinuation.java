/*
 * Resumption frame for Receiver.receive that keeps a Job, a collector, an AtomicRefHolder and
 * three other objects between steps. k saves the resumed value, sets the sign bit of label and
 * re-enters receive with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.Job;

public final class SuspendedContinuation extends e9.c_2 {
   public Object L$1;

   /* synthetic */ public Object result;

   public int label;

   public Collector L$4;

   public AtomicRefHolder L$5;

   public Job L$2;

   public Object L$3;

   public final Receiver this$0;

   public SuspendedContinuation(Receiver owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      // Always reports suspension, whatever the receiver returns.
      this.this$0.receive(null, this);
      return CoroutineSingletons.COROUTINE_SUSPENDED;
   }
}
