package jobs;

/** Stand-in for media3's DefaultDrmSession.RequestTask: a load task id, retry flag, start time and request. */
public final class RequestTask {
  public final long taskId;
  public final boolean allowRetry;
  public final long startTimeMs;
  public final Object request;

  public RequestTask(long taskId, boolean allowRetry, long startTimeMs, Object request) {
    this.taskId = taskId;
    this.allowRetry = allowRetry;
    this.startTimeMs = startTimeMs;
    this.request = request;
  }
}
