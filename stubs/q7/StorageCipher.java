package q7;

import javax.crypto.Cipher;

/** Stand-in for flutter_secure_storage's StorageCipher. */
public interface StorageCipher {
  byte[] encrypt(byte[] input) throws Exception;

  byte[] decrypt(byte[] input) throws Exception;

  /** A cipher that is already initialised for one direction, used for that one. */
  static StorageCipher of(Cipher cipher) {
    return new StorageCipher() {
      @Override
      public byte[] encrypt(byte[] input) throws Exception {
        return cipher.doFinal(input);
      }

      @Override
      public byte[] decrypt(byte[] input) throws Exception {
        return cipher.doFinal(input);
      }
    };
  }
}
