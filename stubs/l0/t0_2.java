package l0;

import androidx.media3.common.MimeTypes;

/** Stand-in for media3 MimeTypes under the name the code gives it. */
public final class t0_2 {
  private t0_2() {}

  public static String l(String mimeType) {
    return MimeTypes.normalizeMimeType(mimeType);
  }
}
