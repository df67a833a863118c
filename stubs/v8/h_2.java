package v8;

import app.registrar.CodecProvider;

/**
 * Stand-in for webview_flutter_android's Pigeon API of android.webkit.HttpAuthHandler
 * (PigeonApiHttpAuthHandler): the registrar a whose codec its channels use. The calls act on the
 * handler itself (HttpAuthHandlerMessageHandler).
 */
public class h_2 {
  public final CodecProvider a;

  public h_2(CodecProvider registrar) {
    this.a = registrar;
  }
}
