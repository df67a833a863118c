package w6;

/** Stand-in for firebase-common DelegatingScheduledFuture completer (package-private there). */
public class g_2 {
  public Object value;
  public Exception error;

  public void k(Object value) {
    this.value = value;
  }

  public void l(Exception error) {
    this.error = error;
  }
}
