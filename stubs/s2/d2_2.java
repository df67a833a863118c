package s2;

/** Stand-in for media3-session MediaSessionImpl.PlayerListener (package-private there). */
public class d2_2 {
  public final f2_2 session;
  public final l4_2 player;

  public d2_2(f2_2 session, l4_2 player) {
    this.session = session;
    this.player = player;
  }
}
