package n0;

import androidx.media3.common.text.CueGroup;

/** Stand-in for media3 CueGroup.EMPTY_TIME_ZERO under the name the code gives it. */
public final class c_2 {
  public static final CueGroup d = CueGroup.EMPTY_TIME_ZERO;

  private c_2() {}
}
