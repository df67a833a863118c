/*
 * Continuation for the static i0_2.a: its fields keep the store and mutex across a suspension, and
 * resuming saves the result, flags the label and calls i0_2.a with the owner.
 */
package datastore;

import kotlinx.coroutines.sync.Mutex;

public final class ReadContinuation extends e9.c_2 {
   public int label;
   public i0_2 store;
   public Mutex mutex;
   public Object result;
   public final i0_2 owner;

   public ReadContinuation(i0_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return i0_2.a(this.owner, this);
   }
}
