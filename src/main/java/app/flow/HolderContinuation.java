/*
 * Resumption frame for FlowSupport.holdValue that keeps a Ref.ObjectRef holder. k stores the
 * resumed value, sets the sign bit of label and calls holdValue with two nulls and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;

public final class HolderContinuation extends e9.c_2 {
   public Ref.ObjectRef L$0;

   /* synthetic */ public Object result;

   public int label;

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return FlowSupport.holdValue(null, null, this);
   }

   public HolderContinuation(Continuation completion) {
      super(completion);
   }
}
