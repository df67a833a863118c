package app.platform2;

import android.util.Base64;

/** Stand-in for flutter_secure_storage's write (kind 6): the value encrypted under its key, then the reply. */
public final class StorageTask implements p7.StorageCallback {
  public final p7.SecureStorage storage;
  public final String key;
  public final String value;
  public final p7.StorageCallback reply;
  public final int kind;

  public StorageTask(p7.SecureStorage storage, String key, String value, p7.StorageCallback reply, int kind) {
    this.storage = storage;
    this.key = key;
    this.value = value;
    this.reply = reply;
    this.kind = kind;
  }

  /**
   * This stub runs the write for every kind, unlike the merged class, which chooses its work by
   * kind.
   */
  @Override
  public void onResult(Object cipher) {
    try {
      byte[] encrypted = ((q7.StorageCipher) cipher).encrypt(value.getBytes(p7.SecureStorage.CHARSET));
      storage.preferences.edit().putString(key, Base64.encodeToString(encrypted, 0)).apply();
      reply.onResult(null);
    } catch (Exception e) {
      reply.onError(e);
    }
  }

  @Override
  public void onError(Exception e) {
    reply.onError(e);
  }
}
