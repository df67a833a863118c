package u0;

/** Stand-in for media3 PlaybackInfo (package-private there): timeline a, period b, positions d and s. */
public class u0_2 {
  public l0.n1_2 a;
  public b1.e0_2 b;
  public long d;
  public long s;
}
