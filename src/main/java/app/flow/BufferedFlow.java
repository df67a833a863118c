/*
 * Wraps an upstream flow. collect gives upstream a CollectorBridge, built around the downstream
 * collector and a fresh holder, in place of the collector itself.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;

public final class BufferedFlow implements Flow {
   public final Flow upstream;

   public BufferedFlow(Flow upstream) {
      this.upstream = upstream;
   }

   @Override
   public final Object collect(Collector collector, Continuation continuation) {
      Ref.ObjectRef holder = new Ref.ObjectRef();
      // The holder starts at the NULL marker rather than Java null, so an emitted null can still
      // be told apart from no value at all.
      holder.element = NullSurrogateKt.NULL;
      CollectorBridge bridge = new CollectorBridge(this, holder, collector);
      Object outcome = this.upstream.collect(bridge, continuation);
      // A suspension marker is passed back unchanged so the caller can resume later; any other
      // outcome means upstream finished and is reported as Unit.
      if(outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return outcome;
      } else {
         return Unit.INSTANCE;
      }
   }
}
