package dispatch;

/**
 * Stand-in for play-services-base's pending-result failure outline (zaad.zah): a pending result
 * the connection loses is not delivered.
 */
public final class Dispatcher {
  private Dispatcher() {}

  public static void dispatchPending() {
    throw new IllegalStateException("pending result lost with the connection");
  }
}
