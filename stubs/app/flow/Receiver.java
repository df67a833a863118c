package app.flow;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for kotlinx.coroutines' StateFlowImpl, whose suspending collect (here receive) the
 * shrunk SuspendedContinuation resumes; the library's own class does the work.
 */
public interface Receiver {
  Object receive(Object collector, Continuation continuation);
}
