package l0;

import androidx.media3.common.Tracks;

/** Stand-in for media3 Tracks.EMPTY under the name the code gives it. */
public final class v1_2 {
  public static final Tracks b = Tracks.EMPTY;

  private v1_2() {}
}
