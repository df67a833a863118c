package l0;

/** Stand-in for media3's MimeTypes.normalizeMimeType: lower case, with the legacy audio/x-flac for audio/flac. */
public final class MimeNames {
  private MimeNames() {}

  public static String normalize(String mimeType) {
    if (mimeType == null) {
      return null;
    }
    String lower = mimeType.toLowerCase(java.util.Locale.ROOT);
    // Only the FLAC alias is mapped; media3 also maps audio/mp3 to audio/mpeg and audio/x-wav to
    // audio/wav.
    return lower.equals("audio/x-flac") ? "audio/flac" : lower;
  }
}
