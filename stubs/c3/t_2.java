package c3;

/** Stand-in for media3 ExoPlayerImplInternal.PlaybackInfoUpdate (package-private there). */
public class t_2 {
  public int b;
  public boolean d;
  public int e;
  public Object f;
}
