package l0;

/** Stand-in for media3's MediaItem: its local configuration (b). */
public class n0_2 {
  public Local b;

  /** Stand-in for media3's MediaItem.LocalConfiguration: its DRM configuration (c). */
  public static class Local {
    public f0_2 c;
  }
}
