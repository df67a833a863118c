package l0;

/** Stand-in for media3's TrackGroup: its length (a). */
public class o1_2 {
  public int a;
}
