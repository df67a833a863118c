/*
 * Resumption frame for b0.u_2.b: k saves the value it is resumed with, sets the sign bit of label
 * and calls b again, passing this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class BranchContinuation extends e9.c_2 {
   public x9.o L$0;

   /* synthetic */ public Object result;

   public int label;

   public final b0.u_2 this$0;

   public BranchContinuation(b0.u_2 owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      // OR with Integer.MIN_VALUE keeps the saved step in the low 31 bits and only adds the top
      // bit, so label 2 becomes 0x80000002.
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.b(null, this);
   }
}
