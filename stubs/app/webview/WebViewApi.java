package app.webview;

import app.registrar.CodecProvider;

/**
 * Stand-in for webview_flutter_android's Pigeon API of android.view.View (PigeonApiView): the
 * registrar whose codec its channels use. The calls act on the View itself (ScrollChannelHandler).
 */
public class WebViewApi {
  public final CodecProvider codecProvider;

  public WebViewApi(CodecProvider codecProvider) {
    this.codecProvider = codecProvider;
  }
}
