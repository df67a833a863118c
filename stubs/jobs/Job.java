package jobs;

import android.os.Handler;

/** Stand-in for media3's DefaultDrmSession as its provisioning manager drives it. */
public class Job {
  public Source source;
  public JobRequest request;
  public Handler handler;
  public int failedState;
  public Exception error;

  /** The session fails with the error; the state (1 or 3) tells where it came from. */
  public void fail(int state, Exception error) {
    this.failedState = state;
    this.error = error;
  }

  /** Stand-in for media3's ExoMediaDrm as far as provisioning uses it. */
  public interface Source {
    JobRequest createRequest();
  }
}
