package app.runner;

import android.util.Log;

/** Stand-in for the AutoValue builders' missing-property and null-value outlines: both are logged. */
public final class Reporter {
  private Reporter() {}

  /**
   * Both methods only log and return, where AutoValue's generated code throws:
   * NullPointerException for a null value, IllegalStateException for missing properties.
   */
  public static void nullValue(String message) {
    Log.w("Reporter", message);
  }

  public static void report(String message) {
    Log.w("Reporter", message);
  }
}
