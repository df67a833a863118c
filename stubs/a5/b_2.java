package a5;

/**
 * Stand-in for the merged class of FirebaseMessaging (its installations v, a new token task t()) and
 * webview_flutter_android's Pigeon registrar as DispatchTask uses it (the instance manager u, the
 * messenger t, the codec m()).
 */
public abstract class b_2 {
  public Object v;
  public Object u;
  public Object t;
  public m8.l_2 codec;

  public abstract h6.h_2 t();

  public m8.l_2 m() {
    return codec;
  }
}
