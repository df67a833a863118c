/*
 * Collector that fails each emission with the error it was built with.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class ThrowingCollector implements Collector {
   public final Throwable error;

   public ThrowingCollector(Throwable error) {
      this.error = error;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // The emitted value is ignored. The cast to RuntimeException only satisfies the throws
      // check; the object actually thrown is error itself, unchanged, even when it is a checked
      // exception.
      throw ThrowingCollector.<RuntimeException>sneakyThrow(this.error);
   }

   // Rethrows the stored error as is, checked or not.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
