package support;

import androidx.media3.exoplayer.RendererCapabilities;

/** Stand-in for media3's RendererCapabilities.create under the name the shrunk copies use. */
public final class Capabilities {
  private Capabilities() {}

  public static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport,
      int hardwareAccelerationSupport) {
    return RendererCapabilities.create(formatSupport, adaptiveSupport, tunnelingSupport,
        hardwareAccelerationSupport);
  }
}
