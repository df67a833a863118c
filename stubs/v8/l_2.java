package v8;

/** Stand-in for webview_flutter_android PigeonApiJavaScriptChannel: its registrar a. */
public class l_2 {
  public a5.b_2 a;
}
