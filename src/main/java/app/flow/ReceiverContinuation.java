/*
 * Resumption frame for Producer.produce that keeps one Object. k records the resumed value, marks
 * label with the sign bit and calls produce on the same producer with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class ReceiverContinuation extends e9.c_2 {
   public Object L$0;

   /* synthetic */ public Object result;

   public int label;

   public final Producer this$0;

   public ReceiverContinuation(Producer owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.produce(null, this);
   }
}
