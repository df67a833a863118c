package app.codec;

import io.flutter.plugin.common.MessageCodec;

/**
 * Stand-in for the Pigeon-generated message codecs of the Flutter plugins (Flutter's
 * StandardMessageCodec with the plugin's own types), merged under one class whose kind names the
 * plugin. Messages travel decoded in-process, so a codec encodes nothing.
 */
public final class StandardCodec implements MessageCodec<Object> {
  public final int kind;

  public StandardCodec(int kind) {
    this.kind = kind;
  }
}
