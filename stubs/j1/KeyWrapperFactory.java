package j1;

import android.content.Context;
import java.security.Key;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Stand-in for flutter_secure_storage's key cipher factory: a wrapper of the storage's AES key
 * under a key of its own per preferences name (AES key wrap, keys in memory).
 */
public interface KeyWrapperFactory {
  KeyWrapper create(Context context, p7.StorageOptions options) throws Exception;

  interface KeyWrapper {
    byte[] wrap(Key key) throws Exception;

    Key unwrap(byte[] wrapped) throws Exception;
  }

  Map<String, SecretKey> WRAPPING_KEYS = new ConcurrentHashMap<>();

  KeyWrapperFactory AES_WRAP = (context, options) -> {
    // Unlike flutter_secure_storage, which wraps with an RSA key in the Android Keystore, these
    // keys live only in this map and end with the process.
    SecretKey wrappingKey = WRAPPING_KEYS.computeIfAbsent(options.preferencesName(), name -> {
      try {
        return KeyGenerator.getInstance("AES").generateKey();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    return new KeyWrapper() {
      @Override
      public byte[] wrap(Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("AESWrap");
        cipher.init(Cipher.WRAP_MODE, wrappingKey);
        return cipher.wrap(key);
      }

      @Override
      public Key unwrap(byte[] wrapped) throws Exception {
        Cipher cipher = Cipher.getInstance("AESWrap");
        cipher.init(Cipher.UNWRAP_MODE, wrappingKey);
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
      }
    };
  };
}
