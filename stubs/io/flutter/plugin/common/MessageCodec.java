package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MessageCodec. The in-process messenger carries messages already decoded,
 * so a codec only names the encoding a channel would use; no byte encoding is done.
 */
public interface MessageCodec<T> {}
