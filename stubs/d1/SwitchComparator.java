package d1;

import java.util.Comparator;

/** Stand-in for a merged media3 comparator: kind 12 orders cues by start time. */
public final class SwitchComparator implements Comparator<Object> {
  public final int kind;

  public SwitchComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public int compare(Object a, Object b) {
    return Long.compare(((o2.TimedCue) a).startTimeUs, ((o2.TimedCue) b).startTimeUs);
  }
}
