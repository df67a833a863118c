package io.flutter.plugin.common;

/** Stand-in for Flutter's StandardMessageCodec: the codec of method channels and platform-view arguments. */
public class StandardMessageCodec implements MessageCodec<Object> {
  /**
   * Unlike Flutter's codec, this one encodes and decodes nothing: both calls throw
   * UnsupportedOperationException.
   */
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
