package u0;

/** Stand-in for media3 ExoPlayerImpl.MediaSourceHolderSnapshot (package-private there). */
public class u_2 {
  public l0.n1_2 c;
}
