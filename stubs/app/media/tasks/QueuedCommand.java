package app.media.tasks;

/** Stand-in for media3-session's ConnectedControllersManager.AsyncCommand. */
public interface QueuedCommand {
  com.google.common.util.concurrent.ListenableFuture run();
}
