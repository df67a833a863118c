package l0;

import android.net.Uri;
import java.util.List;
import java.util.UUID;

/** Stand-in for media3's MediaItem.DrmConfiguration. */
public final class DrmSettings {
  /**
   * Mutable here; media3's DrmConfiguration fields are final.
   */
  public UUID scheme;
  public Uri licenseUri;
  public j6.FixedMap licenseRequestHeaders;
  public boolean multiSession;
  public boolean playClearContentWithoutKey;
  public boolean forceDefaultLicenseUri;
  public List<Integer> forcedSessionTrackTypes;
  public byte[] keySetId;
}
