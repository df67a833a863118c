package a5;

/** Stand-in for webview_flutter_android Pigeon registrar as g_2 uses it. */
public class b_2 {
  /** The instance manager and the messenger of the channels. */
  public Object u;
  public Object t;
  public m8.l_2 codec;

  public m8.l_2 m() {
    return codec;
  }
}
