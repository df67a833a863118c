/*
 * Resumption frame for f4.l_2.c, holding an Object, a collector and an int between steps. k stores
 * the resumed value, marks label with its sign bit and re-enters c with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class CollectorFlowContinuation extends e9.c_2 {
   public Collector L$1;

   public int I$0;

   /* synthetic */ public Object result;

   public int label;

   public Object L$0;

   public final f4.l_2 this$0;

   public CollectorFlowContinuation(f4.l_2 owner, Continuation completion) {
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
