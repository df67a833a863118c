package a5;

/** Stand-in for FirebaseMessaging: its installations (v), a new token task (t). */
public abstract class b_2 {
  public Object v;

  public abstract h6.h_2 t();
}
