/*
 * Resumption frame for CollectorBridge.emit. k stores the resumed value, flags label with its sign
 * bit and calls emit on the same bridge with a null value and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class EmitContinuation extends e9.c_2 {
   /* synthetic */ public Object result;

   public int label;

   public final CollectorBridge this$0;

   public EmitContinuation(CollectorBridge owner, Continuation completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.emit(null, this);
   }
}
