package mediautil;

import androidx.media3.common.util.Log;

/** Stand-in for media3's Log under the name the shrunk copies use: log is its info level. */
public final class MediaLog {
  private MediaLog() {}

  public static void log(String tag, String message) {
    Log.i(tag, message);
  }
}
