/*
 * Continuation state for b1_2.c, holding a mutex and a flag across a suspension; resuming records
 * the result, flags the label and re-enters c.
 */
package datastore;

import kotlinx.coroutines.sync.Mutex;

public final class ConnectContinuation extends e9.c_2 {
   public int label;
   public Object result;
   public Mutex mutex;
   public boolean flag;
   public final b1_2 owner;

   public ConnectContinuation(b1_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.c(null, this);
   }
}
