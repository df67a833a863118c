package io.flutter.embedding.engine.dart;

import dart.DartConsole;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Flutter's DartExecutor: one engine's messenger. Messages from Dart (the console)
 * reach the handler set on their channel; messages from the app go to the console.
 */
public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

  /**
   * Unlike Flutter's DartExecutor, this is built without a native engine or asset manager and
   * registers itself with the console at once.
   */
  public DartExecutor() {
    DartConsole.attach(this);
  }

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  /** The handler set on a channel of this engine, or null. */
  public BinaryMessageHandler handlerFor(String channel) {
    return handlers.get(channel);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    DartConsole.receive(channel, message, callback);
  }

  /** Runs a Dart entrypoint: the console plays it (see {@link DartConsole#started}). */
  public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> args) {
    // The bundle path and the args are ignored, so only the function name reaches the console.
    DartConsole.started(this, entrypoint.dartEntrypointFunctionName);
  }

  /** A Dart function in an app bundle. */
  public static class DartEntrypoint {
    public final String pathToBundle;
    public final String dartEntrypointFunctionName;

    public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
      this.pathToBundle = pathToBundle;
      this.dartEntrypointFunctionName = dartEntrypointFunctionName;
    }
  }

  /** Called when the engine is destroyed: Dart no longer reaches this engine. */
  public void detach() {
    handlers.clear();
    DartConsole.detach(this);
  }
}
