package media;

import androidx.media3.common.MimeTypes;

/** Stand-in for media3's MimeTypes under the name the shrunk copies use, handed on to it. */
public final class MimeTypeUtil {
  private MimeTypeUtil() {}

  public static boolean isImage(String mimeType) {
    return MimeTypes.isImage(mimeType);
  }

  public static int getTrackType(String mimeType) {
    return MimeTypes.getTrackType(mimeType);
  }
}
