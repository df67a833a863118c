package tasks;

/** Stand-in for play-services-tasks' TaskCompletionSource as a failed call reaches it. */
public interface ResultCallback {
  void setError(Exception error);
}
