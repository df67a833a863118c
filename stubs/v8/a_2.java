package v8;

/** Stand-in for webview_flutter_android Pigeon FlutterError. */
public class a_2 extends RuntimeException {
  public final String code;
  public final Object details;

  public a_2(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }
}
