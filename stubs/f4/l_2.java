package f4;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the merged library class whose suspending method c the shrunk flow continuations
 * (CollectorFlow, FlowStep) resume; the library's own class does the work.
 */
public interface l_2 {
  Object c(Object value, Continuation continuation);
}
