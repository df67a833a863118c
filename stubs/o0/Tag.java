package o0;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for media3's Util, as far as the merged code calls it. */
public final class Tag {
  /** The library's version label. */
  public static final String LABEL = "1.5.1";

  private Tag() {}

  /** The index of the first element at least value, or the length when none is (the inclusive flag unused). */
  public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
    int index = java.util.Arrays.binarySearch(array, value);
    if (index < 0) {
      return ~index;
    }
    // On a match this gives the first equal element: for {1, 3, 3, 5} and 3 it gives 1, where
    // media3 gives 3, or 2 with inclusive set.
    while (index > 0 && array[index - 1] == value) {
      index--;
    }
    return index;
  }

  public static void postOrRun(Handler handler, Runnable runnable) {
    if (handler.getLooper() == Looper.myLooper()) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
  }

  /** A handler on the given looper, or on this thread's (the main looper when it has none). */
  public static Handler newHandler(Looper looper) {
    if (looper != null) {
      return new Handler(looper);
    }
    return new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
  }
}
