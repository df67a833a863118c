package transport;

/**
 * Callbacks for a created period and for an error from a source.
 */
public interface SourceListener {
   void onPeriodCreated(c0 period);

   void onSourceError(j1_2 source);
}
