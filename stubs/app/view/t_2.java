package app.view;

import android.media.MediaCodecInfo;

/** Stand-in for R8 API outlines: the 1280x720 at 60 fps performance point. */
public final class t_2 {
  private t_2() {}

  /** The API check R8 outlined before the performance point (API 29). */
  public static void h() {}

  public static MediaCodecInfo.VideoCapabilities.PerformancePoint b() {
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
  }
}
