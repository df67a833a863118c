package app.download;

/** Stand-in for flutter_secure_storage's readAll (kind 12): every stored value decrypted, answered as a map. */
public final class DeferredTask implements p7.StorageCallback {
  public final int kind;
  public final p7.SecureStorage storage;
  public final p7.ReplyCallback reply;

  public DeferredTask(int kind, p7.SecureStorage storage, p7.ReplyCallback reply) {
    this.kind = kind;
    this.storage = storage;
    this.reply = reply;
  }

  /**
   * This stub answers readAll for every kind, unlike the merged class, which chooses by kind.
   */
  @Override
  public void onResult(Object cipher) {
    try {
      reply.onResult(storage.readAll((q7.StorageCipher) cipher));
    } catch (Exception e) {
      reply.onError(e);
    }
  }

  @Override
  public void onError(Exception e) {
    reply.onError(e);
  }
}
