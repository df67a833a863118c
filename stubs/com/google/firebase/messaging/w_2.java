package com.google.firebase.messaging;

/**
 * Stand-in for a merged firebase/flutter_secure_storage holder (named w_2): four references (u, v,
 * w, x) and, as a callback, a result (a) or an error (g).
 */
public class w_2 {
  public Object u;
  public Object v;
  public Object w;
  public Object x;
  public Object result;
  public Exception error;

  public void a(Object result) {
    this.result = result;
  }

  public void g(Exception error) {
    this.error = error;
  }
}
