package mediautil;

import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.common.util.Util;

/** Stand-in for media3's Util and library tag under the name the shrunk copies use. */
public final class Tag {
  private Tag() {}

  public static final String NAME = MediaLibraryInfo.TAG;

  public static String trackTypeName(int trackType) {
    return Util.getTrackTypeString(trackType);
  }
}
