package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MessageCodec: it only names the encoding a channel would use. A message
 * channel's messages from the console come as the standard codec's method call {@code send}
 * (see BasicMessageChannel).
 */
public interface MessageCodec<T> {}
