package v4;

import java.util.Map;

/** Stand-in for datatransport's EventInternal. */
public final class EventRecord {
  public final String transportName;
  public final Integer code;
  public final EncodedPayload payload;
  public final long eventMillis;
  public final long uptimeMillis;
  public final Map<String, String> metadata;

  /**
   * Takes null for any field, while EventInternal's builder rejects a missing transport name or
   * payload.
   */
  public EventRecord(String transportName, Integer code, EncodedPayload payload, long eventMillis, long uptimeMillis, Map<String, String> metadata) {
    this.transportName = transportName;
    this.code = code;
    this.payload = payload;
    this.eventMillis = eventMillis;
    this.uptimeMillis = uptimeMillis;
    this.metadata = metadata;
  }
}
