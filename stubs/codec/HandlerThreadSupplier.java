package codec;

import android.os.HandlerThread;
import androidx.media3.common.util.Util;
import com.google.common.base.Supplier;

/**
 * Stand-in for the asynchronous codec adapter's thread suppliers (lambdas in media3): index 0 makes
 * the callback thread, 1 the queueing thread, named after the track type.
 */
public final class HandlerThreadSupplier implements Supplier<HandlerThread> {
  public final int trackType;
  public final int index;

  public HandlerThreadSupplier(int trackType, int index) {
    this.trackType = trackType;
    this.index = index;
  }

  @Override
  public HandlerThread get() {
    String role = index == 0 ? "MediaCodecAsyncAdapter:" : "MediaCodecQueueingThread:";
    return new HandlerThread("ExoPlayer:" + role + Util.getTrackTypeString(trackType));
  }
}
