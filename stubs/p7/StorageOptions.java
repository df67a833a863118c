package p7;

/** Stand-in for flutter_secure_storage's Android options: the preferences' name, key prefix and reset flag. */
public final class StorageOptions {
  public static final String DEFAULT_NAME = "FlutterSecureStorage";
  public final String name;
  public final String keyPrefix;
  public final boolean resetOnError;
  public final boolean biometricOnly;

  public StorageOptions(String name, String keyPrefix, boolean resetOnError, boolean biometricOnly) {
    this.name = name;
    this.keyPrefix = keyPrefix;
    this.resetOnError = resetOnError;
    this.biometricOnly = biometricOnly;
  }

  public String preferencesName() {
    return name;
  }

  public boolean usesDefaultNamespace() {
    return DEFAULT_NAME.equals(name);
  }

  public StorageOptions defaultNamespace() {
    return withNamespace(DEFAULT_NAME);
  }

  public StorageOptions withNamespace(String namespace) {
    return new StorageOptions(namespace, keyPrefix, resetOnError, biometricOnly);
  }

  public String keyPreferencesName() {
    return usesDefaultNamespace() ? "FlutterSecureKeyStorage" : "FlutterSecureKeyStorage:" + name;
  }
}
