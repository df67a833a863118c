package app.registrar;

import io.flutter.plugin.common.MessageCodec;

/**
 * Stand-in for webview_flutter_android's Pigeon proxy-API registrar, as far as the channel set-up
 * uses it: the codec its channels share.
 */
public interface CodecProvider {
  MessageCodec<Object> createCodec();
}
