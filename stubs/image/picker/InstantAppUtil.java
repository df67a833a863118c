package image.picker;

import android.content.Context;
import com.google.android.gms.common.wrappers.InstantApps;

/** Stand-in for play-services-basement's InstantApps under the name the copy uses. */
public final class InstantAppUtil {
  private InstantAppUtil() {}

  public static boolean isInstantApp(Context context) {
    return InstantApps.isInstantApp(context);
  }
}
