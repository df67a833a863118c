package s2;

/** Stand-in for a media3-session request (package-private there): the task it runs. */
public class i_2 implements Runnable {
  public Runnable task;

  @Override
  public void run() {
    if (task != null) {
      task.run();
    }
  }
}
