package p7;

/** Stand-in for flutter_secure_storage's key naming: the options' prefix, "_" and the call's key. */
public final class KeyNames {
  private KeyNames() {}

  public static String forCall(SecureStorage storage, io.flutter.plugin.common.MethodCall call) {
    return storage.settings.keyPrefix + "_" + (String) call.argument("key");
  }
}
