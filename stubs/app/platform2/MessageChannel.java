package app.platform2;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for Flutter's BasicMessageChannel with the JSON message codec, as the key event channel
 * uses it: a map is sent as JSON text, the reply's text decoded (an object as a JSONObject).
 */
public final class MessageChannel {
  public final BinaryMessenger messenger;
  public final String name;

  public MessageChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void send(Object message, m8.c_2 callback) {
    messenger.send(name, StandardCharsets.UTF_8.encode(new JSONObject((Map<?, ?>) message).toString()),
        callback == null ? null : reply -> {
          try {
            callback.K(reply == null ? null : new JSONTokener(StandardCharsets.UTF_8.decode(reply).toString()).nextValue());
          } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
          }
        });
  }
}
