/*
 * Resumption frame for f4.l_2.c keeping an Object and an int, with no collector field. k saves the
 * resumed value, sets label's sign bit and calls c with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class FlowStepContinuation extends e9.c_2 {
   public int I$0;

   /* synthetic */ public Object result;

   public int label;

   public Object L$0;

   public final f4.l_2 this$0;

   public FlowStepContinuation(f4.l_2 owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.c(null, this);
   }
}
