package datastore;

public final class ActionCallback implements w9.h_2 {
   public final int kind;
   public final Object data;

   public ActionCallback(int kind, Object data) {
      this.kind = kind;
      this.data = data;
   }

   @Override
   public final Object c(Object value, c9.d_2 continuation) {
      switch(this.kind) {
      case 0:
         i0_2 store = (i0_2)this.data;
         // No work is done when the store's current state is already a t0_2.
         if (store.A.o() instanceof t0_2) {
            return y8.i_2.a;
         }

         value = i0_2.e(store, true, continuation);
         d9.a_2 suspended = d9.a_2.COROUTINE_SUSPENDED;
         // A suspended result is handed back so the caller suspends too.
         if (value == suspended) {
            return value;
         }

         return y8.i_2.a;
      default:
         ((u.a_2)this.data).accept(value);
         return y8.i_2.a;
      }
   }
}
