package config;

/** Stand-in for play-services-tasks' direct executor singleton in the retried request's listener. */
public final class Settings {
  public static final Settings INSTANCE = new Settings();

  private Settings() {}
}
