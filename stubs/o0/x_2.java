package o0;

/** Stand-in for media3's ParsableByteArray as the SEI consumer gets it. */
public class x_2 {
  public byte[] data;
  public int position;
}
