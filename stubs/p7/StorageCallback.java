package p7;

/** Stand-in for flutter_secure_storage's callback: a result or an error. */
public interface StorageCallback {
  void onResult(Object value);

  void onError(Exception e);
}
