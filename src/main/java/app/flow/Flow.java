package app.flow;

public interface Flow {
   /**
    * May return COROUTINE_SUSPENDED, meaning the result arrives later through the continuation.
    */
   Object collect(Collector collector, c9.d_2 continuation);
}
