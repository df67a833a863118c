package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's MessageCodec: it names the encoding a channel uses. A message channel's
 * messages from the console come as the standard codec's method call {@code send} (see
 * BasicMessageChannel); only a codec whose messages the app sends (JSONMessageCodec) encodes them.
 */
public interface MessageCodec<T> {
  default ByteBuffer encodeMessage(T message) {
    throw new UnsupportedOperationException(getClass().getName() + " encodes no message here");
  }

  default T decodeMessage(ByteBuffer message) {
    throw new UnsupportedOperationException(getClass().getName() + " decodes no message here");
  }
}
