package app.media.tasks;

/** Stand-in for media3-session's PlayerWrapper, as far as the controllers manager reads it. */
public interface PlayerProxy {
  l0.MediaTimeline currentTimeline();

  boolean isCommandAvailable(int command);

  l0.TrackGroups currentTracks();

  l0.CommandSet availableCommands();
}
