package app.plugin.bridge;

/**
 * Stand-in for Flutter's EventChannel event sink: the stream's incoming handler (ResultHandler
 * kind 0) it belongs to. No code here sends events on it.
 */
public final class StreamSink {
  public final ResultHandler handler;

  public StreamSink(ResultHandler handler) {
    this.handler = handler;
  }
}
