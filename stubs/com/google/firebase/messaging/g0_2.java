package com.google.firebase.messaging;

import android.content.Intent;

/** Stand-in for firebase-messaging's WakeLockHolder (completeWakefulIntent named c). */
public final class g0_2 {
  private g0_2() {}

  public static void c(Intent intent) {
    intent.removeExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent");
  }
}
