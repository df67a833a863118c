/*
 * Static helpers that chain appends for log lines. builderOf("w=", 4, " h=", 3, "") starts a
 * builder holding "w=4 h=3", and appendFields adds four more parts to an existing builder.
 */
package media;

/** String-building steps shared by the log lines. */
public final class Strings {

  private Strings() {}

  public static StringBuilder builderOf(String a, int b, String c, int d, String e) {
    return new StringBuilder(a).append(b).append(c).append(d).append(e);
  }

  public static void appendFields(StringBuilder sb, int a, String b, int c, String d) {
    sb.append(a).append(b).append(c).append(d);
  }

  public static String concat(String a, String b) {
    return a.concat(b);
  }
}
