package l0;

/** Stand-in for media3's Timeline. */
public abstract class MediaTimeline {
  public static final EmptyMediaTimeline EMPTY = new EmptyMediaTimeline();

  public abstract int windowCount();
}
