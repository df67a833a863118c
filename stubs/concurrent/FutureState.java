package concurrent;

/** Stand-in for Guava's ExecutionSequencer.RunningState. */
public enum FutureState {
  NOT_RUN,
  CANCELLED,
  STARTED
}
