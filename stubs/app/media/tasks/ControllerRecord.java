package app.media.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/** Stand-in for media3-session's ConnectedControllersManager.ConnectedControllerRecord. */
public final class ControllerRecord {
  public final Object key;
  public final FutureSequencer futureManager;
  public SessionCommandSet sessionCommands;
  public l0.CommandSet playerCommands;
  public l0.CommandSet currentPlayerCommands;
  public final Queue commandQueue = new ArrayDeque();
  public boolean processing;
  public final l0.MediaTimeline timeline;
  public final l0.TrackGroups tracks;

  public ControllerRecord(Object key, FutureSequencer futureManager, SessionCommandSet sessionCommands, l0.CommandSet playerCommands, l0.MediaTimeline timeline, l0.TrackGroups tracks) {
    this.key = key;
    this.futureManager = futureManager;
    this.sessionCommands = sessionCommands;
    this.playerCommands = playerCommands;
    this.currentPlayerCommands = playerCommands;
    this.timeline = timeline;
    this.tracks = tracks;
  }
}
