package u0;

/** Stand-in for media3 ExoPlayerImpl.ComponentListener (package-private there): its player t. */
public class s_2 {
  public w_2 t;
}
