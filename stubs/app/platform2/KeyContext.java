package app.platform2;

import android.content.Context;

/** Stand-in for flutter_secure_storage's key context: the context and the preferences' name. */
public final class KeyContext {
  public final Context context;
  public final String preferencesName;

  public KeyContext(Context context, String preferencesName) {
    this.context = context;
    this.preferencesName = preferencesName;
  }
}
