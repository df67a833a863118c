package com.google.firebase.messaging;

/** Stand-in for firebase-messaging's event encoder holder (named s_2): the encoder (a). */
public final class s_2 {
  public static app.runner.JsonEncoder a = (value, stream) -> stream.write(String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8));

  private s_2() {}
}
