package platform;

import androidx.core.util.Preconditions;

/** Stand-in for androidx.core's Preconditions.checkArgumentFinite under the name the copies use. */
public final class Dimensions {
  private Dimensions() {}

  public static float check(float value, String name) {
    return Preconditions.checkArgumentFinite(value, name);
  }
}
