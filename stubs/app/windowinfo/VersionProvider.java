package app.windowinfo;

/**
 * Stand-in for the androidx.window singleton that the shrunk window-size code only null-checks
 * (measureWindowSize); it carries nothing.
 */
public final class VersionProvider {
  public static final VersionProvider instance = new VersionProvider();

  private VersionProvider() {}
}
