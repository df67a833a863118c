package h6;

/** Stand-in for play-services-tasks' RuntimeExecutionException. */
public class f_2 extends RuntimeException {
  public f_2(Throwable cause) {
    super(cause);
  }
}
