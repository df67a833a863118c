package u0;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for media3 ExoPlayerImpl (package-private there), as far as DispatchTask uses it. */
public class w_2 {
  public int J;
  public int K;
  public boolean L;
  public u0_2 s0;
  public int t0;
  public long u0_3;
  public List p = new ArrayList();
  public l0.k1_2 o_2 = new l0.k1_2();
  public Object F;
  public v0.f_2 s;
  public int currentIndex;
  public u0_2 applied;

  public int X() {
    return currentIndex;
  }

  /** Applies a new playback info. */
  public void C1(u0_2 info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason,
      long discontinuityPositionMs, int mediaItemIndex, boolean repeatCurrentMediaItem) {
    // Stores info only, ignoring the other arguments and notifying no listener.
    applied = info;
    s0 = info;
  }
}
