package l0;

/** Stand-in for media3's C constants the DRM provider reads. */
public final class MediaConstants {
  public static final int DEFAULT_FLAGS = 0;

  private MediaConstants() {}
}
