package dart;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the app's Dart side (the Flutter UI is not in this repository): a console. A line
 * {@code CHANNEL METHOD JSON-ARGS} is a call from Dart to the app, answered on a {@code =>} line;
 * each call the app makes to Dart is printed on a {@code <=} line and answered from {@link #answers}
 * (notImplemented when none is set). A line on a channel that no engine listens on yet is held
 * until a Dart entrypoint starts on an engine that listens there, as the Dart code that the
 * entrypoint runs would make the call. Calls and answers travel encoded with the standard method
 * codec; the channels Flutter's framework declares with JSON messages carry JSON text, printed as
 * it comes and answered from {@link #answers} by channel name (no reply when none is set).
 */
public final class DartConsole {
  public static PrintStream out = System.out;
  private static final List<DartExecutor> executors = new CopyOnWriteArrayList<>();
  private static final List<String> held = new CopyOnWriteArrayList<>();

  /** The channels on which Dart's side sends and takes JSON messages: Flutter's key events. */
  private static final Set<String> JSON_MESSAGE_CHANNELS = Set.of("flutter/keyevent");

  /** Dart's answer to an app-to-Dart call, by method name (the console's {@code !answer}). */
  public static final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<>());

  private DartConsole() {}

  public static void attach(DartExecutor executor) {
    executors.add(executor);
  }

  public static void detach(DartExecutor executor) {
    executors.remove(executor);
  }

  /** A message from the app to Dart: a method call, or JSON text on a JSON message channel. */
  public static void receive(String channel, ByteBuffer message, BinaryReply callback) {
    if (JSON_MESSAGE_CHANNELS.contains(channel)) {
      print("<= " + channel + " " + StandardCharsets.UTF_8.decode(message));
      // With no answer set, the app gets a null reply, where Flutter's framework always answers a
      // key event with a handled flag.
      if (callback != null) {
        callback.reply(answers.containsKey(channel)
            ? StandardCharsets.UTF_8.encode(toJson(answers.get(channel))) : null);
      }
      return;
    }
    MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
    print("<= " + channel + " " + call.method + " " + toJson(call.arguments));
    if (callback != null) {
      callback.reply(answers.containsKey(call.method)
          ? StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answers.get(call.method)) : null);
    }
  }

  /**
   * Sends one console line to the newest engine that has a handler on its channel; the answer is
   * printed when it comes. The line is held when no engine listens there yet.
   */
  public static void call(String line) throws JSONException {
    String[] parts = line.trim().split("\\s+", 3);
    if (parts.length < 2) {
      print("=> error bad_line \"CHANNEL METHOD JSON-ARGS\"");
      return;
    }
    Object arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
    if (executors.stream().noneMatch(executor -> executor.handlerFor(parts[0]) != null)) {
      held.add(line);
      print("# held until an engine listens on " + parts[0]);
      return;
    }
    BinaryReply reply = printingReply(parts[0] + " " + parts[1]);
    ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(parts[1], arguments));
    for (int i = executors.size() - 1; i >= 0; i--) {
      BinaryMessageHandler handler = executors.get(i).handlerFor(parts[0]);
      if (handler != null) {
        handler.onMessage(message, reply);
        return;
      }
    }
    reply.reply(null);
  }

  /** A Dart entrypoint has started on an engine: the held lines on its channels are sent now. */
  public static void started(DartExecutor executor, String entrypoint) {
    print("# dart entrypoint " + entrypoint + " started");
    for (String line : held) {
      if (executor.handlerFor(line.trim().split("\\s+", 2)[0]) != null) {
        held.remove(line);
        try {
          call(line);
        } catch (JSONException e) {
          throw new IllegalStateException(e); // held lines have been parsed once already
        }
      }
    }
  }

  /** Prints the answer to a call, decoded, once it comes. */
  public static BinaryReply printingReply(final String call) {
    return reply -> {
      if (reply == null) {
        print("=> " + call + " notImplemented");
        return;
      }
      try {
        print("=> " + call + " " + toJson(StandardMethodCodec.INSTANCE.decodeEnvelope(reply)));
      } catch (FlutterException e) {
        print("=> " + call + " error " + e.code + " " + toJson(e.getMessage()));
      }
    };
  }

  public static synchronized void print(String line) {
    out.println(line);
    out.flush();
  }

  /** A value as JSON text; maps, lists and arrays become objects and arrays. */
  public static String toJson(Object value) {
    String array = new JSONArray().put(JSONObject.wrap(value)).toString();
    return array.substring(1, array.length() - 1);
  }

  /** JSON values as the codec gives them to Java: Map, List, String, numbers, Boolean, null. */
  public static Object fromJson(Object value) throws JSONException {
    if (value == JSONObject.NULL) {
      return null;
    }
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      Map<String, Object> map = new LinkedHashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    return value;
  }
}
