package o0;

/** Stand-in for media3's ParsableByteArray. */
public final class ByteReader {
  public final byte[] data;
  public int position;

  public ByteReader(byte[] data) {
    this.data = data;
  }

  /**
   * Runs to the array's end; media3 stops at its limit.
   */
  public int bytesLeft() {
    return data.length - position;
  }
}
