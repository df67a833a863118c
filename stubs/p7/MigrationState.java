package p7;

import android.content.SharedPreferences;

/** Stand-in for flutter_secure_storage's biometric migration state: its storage, preferences and callback. */
public final class MigrationState {
  public SecureStorage storage;
  public SharedPreferences preferences;
  public com.google.firebase.messaging.w_2 callback;
}
