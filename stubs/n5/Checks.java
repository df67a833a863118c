package n5;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Stand-in for play-services-basement's Preconditions under the name the shrunk copies use: handed
 * on to the real one.
 */
public final class Checks {
  private Checks() {}

  public static <T> T checkNotNull(T reference) {
    return Preconditions.checkNotNull(reference);
  }
}
