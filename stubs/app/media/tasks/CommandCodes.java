package app.media.tasks;

/** Stand-in for media3-session's session command codes that are always allowed (library root and custom 0). */
public final class CommandCodes {
  private CommandCodes() {}

  public static boolean isAlwaysAllowed(int code) {
    return code == 0;
  }
}
