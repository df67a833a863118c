package app.flow;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the merged kotlinx.coroutines flow class whose suspending method produce the shrunk
 * continuation ReceiverContinuation resumes; the library's own class does the work.
 */
public interface Producer {
  Object produce(Object value, Continuation continuation);
}
