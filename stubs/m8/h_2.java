package m8;

/**
 * Stand-in for the merged class of media3's DefaultDrmSessionManagerProvider (lock u, last
 * configuration v, its manager w) and the class DispatchTask kind 0 hands a media3-session request
 * to (o).
 */
public class h_2 {
  public final Object u = new Object();
  public Object v;
  public Object w;

  /** A DRM session manager for the configuration. */
  public static Object n(l0.f0_2 configuration) {
    // The configuration is ignored, where media3 builds the manager from its scheme, license URI
    // and headers.
    return new x0.g_2();
  }

  /** Runs the task with its request. */
  public void o(s2.i_2 request) {
    request.run();
  }
}
