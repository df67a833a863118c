package v4;

import com.google.android.datatransport.Priority;

/** Stand-in for datatransport's TransportContext: backend name, extras and priority. */
public final class TransportTarget {
  public final String backendName;
  public final byte[] extras;
  public final Priority priority;

  public TransportTarget(String backendName, byte[] extras, Priority priority) {
    this.backendName = backendName;
    this.extras = extras;
    this.priority = priority;
  }

  /** Its builder (the merged ResultHandler). */
  public static app.plugin.bridge.ResultHandler builder() {
    return new app.plugin.bridge.ResultHandler(27);
  }
}
