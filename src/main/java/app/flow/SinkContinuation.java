/*
 * Resumption frame for Sink.run holding an x9.o, an int and a collector. k saves the resumed
 * value, sets label's sign bit and re-enters run with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class SinkContinuation extends e9.c_2 {
   public x9.o L$0;

   public int I$0;

   /* synthetic */ public Object result;

   public int label;

   public Collector L$1;

   public final Sink this$0;

   public SinkContinuation(Sink owner, Continuation completion) {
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
