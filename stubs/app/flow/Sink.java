package app.flow;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the merged kotlinx.coroutines flow class whose suspending method run the shrunk
 * continuations ErrorContinuation, SinkContinuation, SnapshotContinuation and SinkStepContinuation
 * resume; the library's own class does the work.
 */
public interface Sink {
  Object run(Object value, Continuation continuation);
}
