package r7;

/** Stand-in for file_picker's event stream bridge: the sink events go to, null when none listens. */
public final class StreamBridge {
  public Object sink;
}
