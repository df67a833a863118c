package com.google.android.gms.internal.measurement;

/**
 * Stand-in for flutter_secure_storage's method runner (named ef): the call (u), its reply (v); a
 * failure is answered as an error with the exception's class and message.
 */
public final class ef {
  public Object u;
  public Object v;

  public ef(Object call, Object reply) {
    this.u = call;
    this.v = reply;
  }

  public void a(Throwable error) {
    ((p7.MethodReply) v).error("Exception encountered", error.getClass().getSimpleName() + ": " + error.getMessage(), null);
  }
}
