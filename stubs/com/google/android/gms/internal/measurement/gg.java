package com.google.android.gms.internal.measurement;

import android.content.Context;

/**
 * Stand-in for flutter_secure_storage's namespace key checks (named gg): the instance's own stored
 * data (s), and whether a key opens it (n).
 */
public final class gg {
  private gg() {}

  /** The first value this instance stored under its prefix, or null when it has none. */
  public static Object s(Context context, String namespace, String keyPrefix) {
    for (java.util.Map.Entry<String, ?> entry : context.getSharedPreferences(namespace, 0).getAll().entrySet()) {
      if (entry.getKey().startsWith(keyPrefix)) {
        return entry.getValue();
      }
    }
    return null;
  }

  /** Whether the key decrypts the instance's stored value (AES-GCM, 12-byte IV first). */
  public static boolean n(Context context, String namespace, String keyPrefix, byte[] key) {
    Object stored = s(context, namespace, keyPrefix);
    if (!(stored instanceof String)) {
      return false;
    }
    try {
      byte[] data = android.util.Base64.decode((String) stored, 0);
      javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
          new javax.crypto.spec.GCMParameterSpec(128, data, 0, 12));
      cipher.doFinal(data, 12, data.length - 12);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
