package media;

import androidx.media3.common.Format;

/** Stand-in for media3's Format as the shrunk copies read it: its sample MIME type. */
public final class TrackFormat {
  public final String mimeType;

  public TrackFormat(Format format) {
    this.mimeType = format.sampleMimeType;
  }
}
