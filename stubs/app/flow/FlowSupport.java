package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Stand-in for the kotlinx.coroutines flow functions that the shrunk continuations resume
 * (catchImpl, emitAll, first, firstOrNull, first with a predicate), handed on to the library's own
 * FlowKt.
 */
public final class FlowSupport {
  private FlowSupport() {}

  // catchImpl: collects the flow into the collector, answering the upstream failure or null. The
  // shrunk signature's third argument has no part in it.
  public static Object catchErrors(Object flow, Object collector, Object unused, Continuation continuation) {
    return FlowKt.catchImpl((Flow) flow, (FlowCollector) collector, continuation);
  }

  // emitAll of a channel's values; consume cancels the channel afterwards.
  public static Object collectFlow(Object collector, Object channel, boolean consume, Continuation continuation) {
    return consume
        ? FlowKt.emitAll((FlowCollector) collector, (ReceiveChannel) channel, continuation)
        : FlowKt.emitAll((FlowCollector) collector, FlowKt.receiveAsFlow((ReceiveChannel) channel), continuation);
  }

  public static Object awaitSink(Object flow, Continuation continuation) {
    return FlowKt.first((Flow) flow, continuation);
  }

  public static Object receiveValue(Object flow, Continuation continuation) {
    return FlowKt.firstOrNull((Flow) flow, continuation);
  }

  public static Object holdValue(Object flow, Object predicate, Continuation continuation) {
    return FlowKt.first((Flow) flow, (Function2) predicate, continuation);
  }
}
