/*
 * Holds only the result, the label and the owning bridge. On resume, k saves the value, sets
 * label's sign bit and re-enters CollectorBridge.emit with null and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class EmitterContinuation extends e9.c_2 {
   /* synthetic */ public Object result;

   public int label;

   public final CollectorBridge this$0;

   public EmitterContinuation(CollectorBridge owner, Continuation completion) {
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
