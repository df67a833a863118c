package j3;

import android.content.Context;

/** Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper, as it is built here. */
public final class h_2 implements i3.d_2 {
  public final Context context;
  public final String name;
  public final Object callback;
  public final boolean useNoBackupDirectory;
  public final boolean allowDataLossOnRecovery;

  /**
   * This only stores its arguments; unlike the androidx.sqlite helper, it opens no database.
   */
  public h_2(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
    this.context = context;
    this.name = name;
    this.callback = callback;
    this.useNoBackupDirectory = useNoBackupDirectory;
    this.allowDataLossOnRecovery = allowDataLossOnRecovery;
  }
}
