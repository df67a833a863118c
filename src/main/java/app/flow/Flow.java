/*
 * Pushes its values into the given collector. collect may hand back the suspension marker instead
 * of finishing, as BufferedFlow handles.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Flow {
   Object collect(Collector collector, Continuation continuation);
}
