package l0;

/** Stand-in for media3 Timeline.Period (its members under other names). */
public class k1_2 {
  /** The period's position in its window. */
  public long e;
}
