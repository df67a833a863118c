/*
 * Single-method sink that a Flow calls once per value, with a continuation for suspension.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Collector {
   Object emit(Object value, Continuation continuation);
}
