package app.flow;

public interface Collector {
   /**
    * May throw to stop collection early, as ThrowingCollector and ChannelCollector do.
    */
   Object emit(Object value, c9.d_2 continuation);
}
