package s2;

/** Stand-in for media3-session PlayerInfo (package-private there): the snapshot of a player. */
public class j4_2 {
  public final Object[] fields;

  public j4_2(Object... fields) {
    this.fields = fields;
  }
}
