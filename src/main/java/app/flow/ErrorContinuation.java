/*
 * Resumption frame for Sink.run that keeps a Throwable, two ints, a long and a collector between
 * steps. k saves the resumed value, marks label with the sign bit and re-enters run with null and
 * this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class ErrorContinuation extends e9.c_2 {
   public Throwable L$0;

   public int I$0;

   public int I$1;

   public long J$0;

   /* synthetic */ public Object result;

   public int label;

   public Collector L$1;

   public final Sink this$0;

   public ErrorContinuation(Sink owner, Continuation completion) {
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
