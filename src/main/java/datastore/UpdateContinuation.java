/*
 * Continuation for i0_2.c carrying the store, a CompletableDeferred and a value between steps.
 * Resuming records the result, flags the label and calls i0_2.c with the owner and a null second
 * argument.
 */
package datastore;

import kotlinx.coroutines.CompletableDeferred;

public final class UpdateContinuation extends e9.c_2 {
   public final i0_2 owner;
   public CompletableDeferred job;
   public int label;
   public Object result;
   public i0_2 store;
   public Object value;

   public UpdateContinuation(i0_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return i0_2.c(this.owner, null, this);
   }
}
