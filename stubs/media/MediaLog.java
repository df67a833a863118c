package media;

import android.util.Log;

/** Stand-in for media3's Log (its w is warn here). */
public final class MediaLog {
  private MediaLog() {}

  public static void warn(String tag, String message) {
    Log.w(tag, message);
  }
}
