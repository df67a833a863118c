package p2;

/** Stand-in for media3's SeiReader: its outputs (c). */
public class b0_2 {
  public Object c;
}
