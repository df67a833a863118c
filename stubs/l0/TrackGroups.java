package l0;

/** Stand-in for media3's Tracks. */
public final class TrackGroups {
  public static final TrackGroups EMPTY = new TrackGroups();
}
