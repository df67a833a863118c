package l0;

/** Stand-in for media3's Timeline.EMPTY: no windows. */
public final class EmptyMediaTimeline extends MediaTimeline {
  @Override
  public int windowCount() {
    return 0;
  }
}
