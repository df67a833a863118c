package app.download;

/** Stand-in for androidx.media's RemoteUserInfo as a key of the legacy stub's pending calls. */
public final class CallerKey {
  public final String packageName;

  public CallerKey(String packageName) {
    this.packageName = packageName;
  }
}
