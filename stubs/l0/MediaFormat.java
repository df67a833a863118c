package l0;

/** Stand-in for media3's Format, as far as it is read here. */
public final class MediaFormat {
  public final String containerMimeType;
  public final String sampleMimeType;
  public final long subsampleOffsetUs;

  public MediaFormat(MediaFormatBuilder builder) {
    this.containerMimeType = builder.containerMimeType;
    this.sampleMimeType = builder.sampleMimeType;
    this.subsampleOffsetUs = builder.subsampleOffsetUs;
  }

  public MediaFormatBuilder toBuilder() {
    MediaFormatBuilder builder = new MediaFormatBuilder();
    builder.containerMimeType = containerMimeType;
    builder.sampleMimeType = sampleMimeType;
    builder.subsampleOffsetUs = subsampleOffsetUs;
    return builder;
  }
}
