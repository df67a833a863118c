package app.media.tasks;

/** Stand-in for media3-session's SequencedFutureManager: released with its controller. */
public final class FutureSequencer {
  public boolean released;

  /**
   * Only sets the flag; media3's SequencedFutureManager also completes its pending futures when it
   * is released.
   */
  public void release() {
    released = true;
  }
}
