package app.platform2;

import android.content.SharedPreferences;

/**
 * Stand-in for flutter_secure_storage's migration sources: the configuration preferences (status
 * and _MIGRATED markers) and the data preferences.
 */
public final class MigrationSources {
  public final Object configSource;
  public final Object dataSource;

  public MigrationSources(SharedPreferences configSource, SharedPreferences dataSource) {
    this.configSource = configSource;
    this.dataSource = dataSource;
  }

  /** The configuration's string under key, or null. */
  public String getString(String key) {
    return ((SharedPreferences) configSource).getString(key, null);
  }
}
