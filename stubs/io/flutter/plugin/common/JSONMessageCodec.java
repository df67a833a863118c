package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for Flutter's JSONMessageCodec: a message as JSON text (a map as a JSON object), a
 * reply's text decoded (an object as a JSONObject).
 */
public final class JSONMessageCodec implements MessageCodec<Object> {
  public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();

  private JSONMessageCodec() {}

  @Override
  public ByteBuffer encodeMessage(Object message) {
    // A String message is written unquoted here, while Flutter's codec writes it as a quoted JSON
    // string.
    return message == null ? null : StandardCharsets.UTF_8.encode(String.valueOf(JSONObject.wrap(message)));
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) {
      return null;
    }
    try {
      return new JSONTokener(StandardCharsets.UTF_8.decode(message).toString()).nextValue();
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid JSON", e);
    }
  }
}
