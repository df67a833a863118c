package app.flow;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the merged kotlinx.coroutines flow class whose suspending method run the shrunk
 * continuation StepContinuation resumes; the library's own class does the work.
 */
public interface StepRunner {
  Object run(Object value, Continuation continuation);
}
