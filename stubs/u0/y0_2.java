package u0;

/** Stand-in for media3 PlaylistTimeline (package-private there): the timelines k of its sources. */
public class y0_2 extends l0.n1_2 {
  public l0.n1_2[] k = new l0.n1_2[0];

  @Override
  public boolean p() {
    return k.length == 0;
  }
}
