/*
 * Shortens trace section names before opening an androidx tracing section.
 */
package app.tracing;

import android.os.Trace;

public abstract class TraceUtils implements AutoCloseable {
   // Keeps section names within the 127-character limit of Android tracing.
   public static String truncate(String name) {
      int maxLength = 124;
      String truncated;
      // Names of 124 characters or more are cut to 124 and given ..., so a 200-character name
      // becomes 127 while a 123-character name passes unchanged.
      if(name.length() < maxLength) {
         truncated = name;
      } else {
         truncated = name.substring(0, maxLength).concat("...");
      }

      return truncated;
   }

   public static void beginSection(String name) {
      androidx.tracing.Trace.beginSection(truncate(name));
   }
}
