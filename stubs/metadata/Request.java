package metadata;

/** Stand-in for media3's MediaMetadata as the bitmap loader takes it: the artwork it names. */
public class Request {
  public byte[] artworkData;
  public android.net.Uri artworkUri;
}
