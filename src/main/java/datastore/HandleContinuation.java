/*
 * Continuation state for i0_2.h, keeping a store and a counter between steps; resuming stores the
 * result, flags the label and calls h again.
 */
package datastore;

public final class HandleContinuation extends e9.c_2 {
   public int label;
   public i0_2 store;
   public int count;
   public Object result;
   public final i0_2 owner;

   public HandleContinuation(i0_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.h(this);
   }
}
