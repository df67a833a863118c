/*
 * Resumption frame for Sink.run holding a Serializable, an int and a collector. k records the
 * resumed value, marks label with the sign bit and re-enters run with null and this frame,
 * returning whatever run returns.
 */
package app.flow;

import java.io.Serializable;

import kotlin.coroutines.Continuation;

public final class SnapshotContinuation extends e9.c_2 {
   public Serializable L$0;

   public int I$0;

   /* synthetic */ public Object result;

   public int label;

   public Collector L$1;

   public final Sink this$0;

   public SnapshotContinuation(Sink owner, Continuation completion) {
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
