/*
 * Collector whose emit behaves by kind. Kind 0 treats data as an i0_2 store and, unless the
 * store's A.o() state is Final, passes the store and true to i0_2.e. Any other kind hands each
 * emitted value to a Consumer held in data.
 */
package datastore;

import androidx.core.util.Consumer;
import androidx.datastore.core.Final;

import app.flow.Collector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ActionCallback implements Collector {
   public final int kind;
   public final Object data;

   public ActionCallback(int kind, Object data) {
      this.kind = kind;
      this.data = data;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      switch(this.kind) {
      case 0:
         i0_2 store = (i0_2)this.data;
         // No work is done when the store's current state is already Final.
         if (store.A.o() instanceof Final) {
            return Unit.INSTANCE;
         }

         value = i0_2.e(store, true, continuation);
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // Returning COROUTINE_SUSPENDED unchanged lets the caller's coroutine suspend; any other
         // result ends the emit with Unit.
         if (value == suspended) {
            return value;
         }

         return Unit.INSTANCE;
      default:
         ((Consumer)this.data).accept(value);
         return Unit.INSTANCE;
      }
   }
}
