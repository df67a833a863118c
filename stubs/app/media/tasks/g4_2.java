package app.media.tasks;

/** Stand-in for media3-session's MediaUtils (e: whether a new position info may replace the current one). */
public final class g4_2 {
  private g4_2() {}

  public static boolean e(r4_2 next, r4_2 current) {
    return next.c >= current.c;
  }
}
