package p7;

/**
 * Stand-in for flutter_secure_storage's write (kind 0) and readAll (kind 1) reply: the value (null
 * for a write) answers the call of the dispatcher it was made for; an error goes to its runner.
 */
public final class ReplyCallback implements StorageCallback {
  public final app.plugin.bridge.ResultHandler dispatcher;
  public final int kind;

  public ReplyCallback(app.plugin.bridge.ResultHandler dispatcher, int kind) {
    this.dispatcher = dispatcher;
    this.kind = kind;
  }

  @Override
  public void onResult(Object value) {
    ((MethodReply) ((com.google.android.gms.internal.measurement.ef) dispatcher.state).v).success(kind == 0 ? null : value);
  }

  @Override
  public void onError(Exception e) {
    ((com.google.android.gms.internal.measurement.ef) dispatcher.state).a(e);
  }
}
