package app.runner;

/**
 * Stand-in for two merged library runnables: media3's queued-command resume of its connected
 * controllers manager (kind 11: the record's queue runs on) and datatransport's scheduled send of
 * an event on its dispatcher (the event handed to the dispatcher).
 */
public final class RunnableTask implements Runnable {
  public final Object owner;
  public final Object target;
  public final Object payload;
  public final Object extra;
  public final int kind;

  public RunnableTask(Object owner, Object target, Object payload, int kind) {
    this.owner = owner;
    this.target = target;
    this.payload = payload;
    this.extra = null;
    this.kind = kind;
  }

  public RunnableTask(Object owner, Object target, Object payload, Object extra) {
    this.owner = owner;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
    this.kind = 0;
  }

  @Override
  public void run() {
    if (kind == 11) {
      ((app.plugin.bridge.ResultHandler) owner).runQueuedCommands((app.media.tasks.ControllerRecord) payload);
    } else {
      ((a5.EventDispatcher) owner).events.add(extra);
    }
  }
}
