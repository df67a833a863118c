package app.media.tasks;

/** Stand-in for media3-session's ConnectionRequest. */
public final class ConnectionRequest {}
