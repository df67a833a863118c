package app.media.tasks;

/** Stand-in for the queued command that gives a controller back its player commands. */
public final class RestoreCommandsTask implements QueuedCommand {
  public final app.plugin.bridge.ResultHandler manager;
  public final ControllerInfo controller;
  public final l0.CommandSet previous;

  public RestoreCommandsTask(app.plugin.bridge.ResultHandler manager, ControllerInfo controller, l0.CommandSet previous) {
    this.manager = manager;
    this.controller = controller;
    this.previous = previous;
  }

  @Override
  public com.google.common.util.concurrent.ListenableFuture run() {
    ControllerRecord record = (ControllerRecord) ((i.SmallMap) manager.payload).get(controller);
    if (record != null) {
      record.currentPlayerCommands = previous;
    }
    return com.google.common.util.concurrent.Futures.immediateVoidFuture();
  }
}
