package l0;

import android.net.Uri;

/** Stand-in for media3's MediaMetadata as the bitmap cache reads its artwork. */
public final class Request {
  public byte[] artworkData;
  public Uri artworkUri;
}
