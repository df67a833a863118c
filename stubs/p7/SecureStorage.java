package p7;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;

/**
 * Stand-in for flutter_secure_storage's storage: values encrypted with its cipher, kept as Base64
 * text in its preferences under the options' key prefix.
 */
public class SecureStorage {
  public static final Charset CHARSET = StandardCharsets.UTF_8;
  public final Context context;
  public final StorageOptions settings;
  public SharedPreferences preferences;
  public q7.StorageCipher cipher;
  public CipherFactory cipherFactory = (context, cipher) -> q7.StorageCipher.of(cipher);

  public SecureStorage(Context context, StorageOptions settings, q7.StorageCipher cipher) {
    this.context = context;
    this.settings = settings;
    this.preferences = context.getSharedPreferences(settings.preferencesName(), 0);
    this.cipher = cipher;
  }

  public interface CipherFactory {
    q7.StorageCipher create(Context context, Cipher cipher) throws Exception;
  }

  /** Encrypts every value again with the cipher, into the preferences. */
  public static void reencryptAll(HashMap values, SharedPreferences preferences, q7.StorageCipher cipher) throws Exception {
    SharedPreferences.Editor editor = preferences.edit();
    for (Map.Entry<String, String> entry : ((Map<String, String>) values).entrySet()) {
      editor.putString(entry.getKey(), Base64.encodeToString(cipher.encrypt(entry.getValue().getBytes(CHARSET)), 0));
    }
    editor.apply();
  }

  /** Whether a failed operation may be tried again: never here. */
  public static boolean tryRecover(SecureStorage storage, String operation, String key, Exception e) {
    return false;
  }

  public boolean isDeviceSecure() {
    KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
    return keyguard != null && keyguard.isDeviceSecure();
  }

  public void deleteAll() {
    preferences.edit().clear().apply();
  }

  /** Hands the cipher to the callback (no authentication here). */
  public void withCipher(StorageCallback callback, boolean authenticate) {
    callback.onResult(cipher);
  }

  /** Moves the data kept in the old layout: nothing is left in it here, so the next step runs. */
  public void migrate(app.platform2.KeyContext keyContext, StorageCallback next) {
    next.onResult(null);
  }

  public void failAuthentication(app.platform2.KeyContext keyContext, StorageCallback callback, Exception error, String message) {
    callback.onError(new Exception(message, error));
  }

  /** Every value under the key prefix, decrypted, by its key without the prefix. */
  public Map<String, String> readAll(q7.StorageCipher cipher) throws Exception {
    Map<String, String> values = new HashMap<>();
    String prefix = settings.keyPrefix + "_";
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
        values.put(entry.getKey().substring(prefix.length()),
            new String(cipher.decrypt(Base64.decode((String) entry.getValue(), 0)), CHARSET));
      }
    }
    return values;
  }
}
