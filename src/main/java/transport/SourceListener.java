/*
 * Callback interface for a newly created media period and for an error reported by a sequenceable
 * loader.
 */
package transport;

import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SequenceableLoader;

public interface SourceListener {
   void onPeriodCreated(MediaPeriod period);

   void onSourceError(SequenceableLoader source);
}
