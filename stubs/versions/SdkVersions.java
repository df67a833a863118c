package versions;

import com.google.android.gms.common.util.PlatformVersion;

/** Stand-in for play-services-basement's PlatformVersion: instant apps came with Android O. */
public final class SdkVersions {
  private SdkVersions() {}

  public static boolean supportsInstantApps() {
    return PlatformVersion.isAtLeastO();
  }
}
