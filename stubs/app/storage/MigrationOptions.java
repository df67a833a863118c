package app.storage;

/** Stand-in for flutter_secure_storage's migration options: whether progress is recorded. */
public final class MigrationOptions {
  public boolean enabled;
}
