package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;

/**
 * Stand-in for kotlinx.coroutines' DistinctFlowImpl collector (distinctUntilChanged), which
 * BufferedFlow hands each upstream value: a value equal to the previous one is dropped, any other is
 * kept in the holder and emitted downstream.
 */
public final class CollectorBridge implements Collector {
  public final BufferedFlow flow;
  public final Ref.ObjectRef previous;
  public final Collector downstream;

  public CollectorBridge(BufferedFlow flow, Ref.ObjectRef previous, Collector downstream) {
    this.flow = flow;
    this.previous = previous;
    this.downstream = downstream;
  }

  @Override
  public Object emit(Object value, Continuation continuation) {
    if (previous.element != NullSurrogateKt.NULL && Intrinsics.areEqual(previous.element, value)) {
      return Unit.INSTANCE;
    }
    previous.element = value;
    Object outcome = downstream.emit(value, continuation);
    return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
  }
}
