package l0;

/** Stand-in for media3's Format.Builder, as far as it is set here. */
public final class MediaFormatBuilder {
  public String containerMimeType;
  public String sampleMimeType;
  public long subsampleOffsetUs = Long.MAX_VALUE;
}
