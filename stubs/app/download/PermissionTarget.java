package app.download;

/** Stand-in for androidx.media's MediaSessionManager.RemoteUserInfo: a caller's package and ids. */
public final class PermissionTarget {
  public final String packageName;
  public final int pid;
  public final int uid;

  public PermissionTarget(String packageName, int pid, int uid) {
    this.packageName = packageName;
    this.pid = pid;
    this.uid = uid;
  }
}
