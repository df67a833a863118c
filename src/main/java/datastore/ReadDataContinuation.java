/*
 * Continuation for the static i0_2.d, holding the store and mutex between steps; resuming saves
 * the result, sets the label's sign bit and calls i0_2.d with the owner.
 */
package datastore;

import kotlinx.coroutines.sync.Mutex;

public final class ReadDataContinuation extends e9.c_2 {
   public int label;
   public i0_2 store;
   public Mutex mutex;
   public Object result;
   public final i0_2 owner;

   public ReadDataContinuation(i0_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return i0_2.d(this.owner, this);
   }
}
