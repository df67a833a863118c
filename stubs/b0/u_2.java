package b0;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the merged library class whose suspending method b the shrunk flow continuation
 * BranchContinuation resumes; the library's own class does the work.
 */
public interface u_2 {
  Object b(Object value, Continuation continuation);
}
