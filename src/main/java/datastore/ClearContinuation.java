/*
 * Continuation state for b1_2.b, keeping a mutex and a value across a suspension; resuming stores
 * the result and re-enters b with this object.
 */
package datastore;

import kotlinx.coroutines.sync.Mutex;

public final class ClearContinuation extends e9.c_2 {
   public int label;
   public Object result;
   public Mutex mutex;
   public Object value;
   public final b1_2 owner;

   public ClearContinuation(b1_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      // The sign bit of label flags the re-entry, so b sees a resumed call rather than a fresh
      // one.
      this.label |= Integer.MIN_VALUE;
      return this.owner.b(null, this);
   }
}
