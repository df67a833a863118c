package b1;

import java.util.Objects;

/** Stand-in for media3 MediaSource.MediaPeriodId (its members under other names). */
public class e0_2 {
  public Object a;
  public int adGroupIndex = -1;

  /**
   * Compares only a and adGroupIndex; media3's MediaPeriodId.equals also compares ad index, window
   * sequence number and next ad group index.
   */
  public boolean b(e0_2 other) {
    return other != null && Objects.equals(a, other.a) && adGroupIndex == other.adGroupIndex;
  }

  /** Whether this is an ad. */
  public boolean c() {
    return adGroupIndex != -1;
  }
}
