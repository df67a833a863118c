package l8;

/**
 * Stand-in for a merged plugin callback class: the source it relays (file_picker's stream bridge)
 * and, for kind 16, a secure-storage read answered to its dispatcher's call.
 */
public final class CallbackRelay {
  public final int kind;
  public final Object owner;
  public Object source;

  public CallbackRelay(int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
  }

  public void onResult(Object value) {
    ((p7.MethodReply) ((com.google.android.gms.internal.measurement.ef) ((app.plugin.bridge.ResultHandler) owner).state).v).success(value);
  }

  public void onError(Exception e) {
    ((com.google.android.gms.internal.measurement.ef) ((app.plugin.bridge.ResultHandler) owner).state).a(e);
  }
}
