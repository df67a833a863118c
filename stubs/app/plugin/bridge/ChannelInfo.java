package app.plugin.bridge;

/**
 * Stand-in for the name and codec of Flutter's MethodChannel, as its incoming-call dispatcher reads
 * them; io.flutter.plugin.common.MethodChannel is this type.
 */
public class ChannelInfo {
  public final String name;
  public final MessageCodec codec;

  public ChannelInfo(MessageCodec codec, String name) {
    this.codec = codec;
    this.name = name;
  }
}
