package v4;

/** Stand-in for datatransport's EncodedPayload: an encoding and its bytes. */
public final class EncodedPayload {
  public final app.event.Encoding encoding;
  public final byte[] bytes;

  public EncodedPayload(app.event.Encoding encoding, byte[] bytes) {
    this.encoding = encoding;
    this.bytes = bytes;
  }
}
