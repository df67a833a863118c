/*
 * Resumption frame for Sink.run that keeps only an f4.l_2 instance. k stores the resumed value,
 * flags label with its sign bit and calls run again with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class SinkStepContinuation extends e9.c_2 {
   /* synthetic */ public Object result;

   public int label;

   public f4.l_2 L$0;

   public final Sink this$0;

   public SinkStepContinuation(Sink owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.run(null, this);
   }
}
