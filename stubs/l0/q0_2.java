package l0;

import androidx.media3.common.MediaMetadata;

/** Stand-in for media3 MediaMetadata.EMPTY under the name the code gives it. */
public final class q0_2 {
  public static final MediaMetadata M = MediaMetadata.EMPTY;

  private q0_2() {}
}
