package transport;

import androidx.media3.exoplayer.source.MediaSource;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a merged class under this name: as CallbackAdapter uses it, Guava's
 * ImmutableMap.Builder (constructed with its capacity; p puts, c builds), and the open helper's
 * callback that a database configuration carries; as MediaSourceBase uses it, media3's
 * MediaSourceEventListener.EventDispatcher (its listener list is not public there): v holds the
 * registered listeners (k0_2 entries) for a window and period.
 */
public class l0_2 {
  public final Map<Object, Object> entries = new LinkedHashMap<>();
  public final CopyOnWriteArrayList v;
  public final int windowIndex;
  public final MediaSource.MediaPeriodId mediaPeriodId;

  public l0_2(int kind, int expectedSize) {
    this(new CopyOnWriteArrayList(), 0, null);
  }

  public l0_2(CopyOnWriteArrayList listeners, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    this.v = listeners;
    this.windowIndex = windowIndex;
    this.mediaPeriodId = mediaPeriodId;
  }

  public l0_2 p(Object key, Object value) {
    entries.put(key, value);
    return this;
  }

  /** The map built; with a duplicate key refused (true) the first value is kept. */
  public Map<Object, Object> c(boolean throwOnDuplicateKey) {
    // The flag is ignored and put replaces earlier values, so a duplicate key keeps its last value
    // and never throws, unlike Guava's buildOrThrow.
    return com.google.common.collect.ImmutableMap.copyOf(entries);
  }
}
