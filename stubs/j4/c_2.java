package j4;

import java.util.List;

/** Stand-in for a media3 listener-set helper (package-private there). */
public final class c_2 {
  private c_2() {}

  /** Sends the event to the listeners, when they are a list of listeners. */
  public static void j(Object listeners, u0.b_2 event) {
    if (listeners instanceof List) {
      ((List) listeners).add(event);
    }
  }
}
