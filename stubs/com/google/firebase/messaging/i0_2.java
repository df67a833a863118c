package com.google.firebase.messaging;

/** Stand-in for firebase-messaging's WithinAppServiceConnection.BindRequest: its completion (b). */
public class i0_2 {
  public final Completion b = new Completion();

  /** Stand-in for its TaskCompletionSource (trySetResult named d). */
  public static class Completion {
    public Object result;
    public boolean done;

    public void d(Object result) {
      if (!done) {
        done = true;
        this.result = result;
      }
    }
  }
}
