package v8;

/** Stand-in for webview_flutter_android JavaScriptChannel: its Pigeon API b. */
public class r {
  public l_2 b;
}
