package q7;

/** Stand-in for flutter_secure_storage's KeyCipherAlgorithm: the key wrapping each one uses. */
public enum KeyAlgorithm {
  RSA_ECB_OAEPwithSHA_256andMGF1Padding(j1.KeyWrapperFactory.AES_WRAP);

  public final j1.KeyWrapperFactory wrapperFactory;

  KeyAlgorithm(j1.KeyWrapperFactory wrapperFactory) {
    this.wrapperFactory = wrapperFactory;
  }
}
