/*
 * Resumption frame for FlowSupport.catchErrors, keeping a Throwable in L$1. k saves the resumed
 * value, flags label with its sign bit and re-enters catchErrors with nulls and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class CatchContinuation extends e9.c_2 {
   public Throwable L$1;

   /* synthetic */ public Object result;

   public int label;

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return FlowSupport.catchErrors(null, null, null, this);
   }

   public CatchContinuation(Continuation completion) {
      super(completion);
   }
}
