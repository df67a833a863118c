/*
 * Captures one value. emit writes it into the shared holder and then throws an AbortFlowException
 * tied to this collector, so collection stops after the first item.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.internal.AbortFlowException;

/** Stores the emitted value in the holder and aborts the collection. */
public final class ChannelCollector implements Collector {
   public final int variant;

   public final Ref.ObjectRef holder;

   public ChannelCollector(Ref.ObjectRef holder, int variant) {
      this.variant = variant;
      this.holder = holder;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // Every variant value takes the same path, and the store comes before the throw so the
      // holder is already set when the abort is caught.
      switch(this.variant) {
      case 0:
         this.holder.element = value;
         throw new AbortFlowException(this);
      default:
         this.holder.element = value;
         throw new AbortFlowException(this);
      }
   }
}
