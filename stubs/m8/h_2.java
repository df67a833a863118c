package m8;

/** Stand-in for media3's DefaultDrmSessionManagerProvider: lock (u), last configuration (v), its manager (w). */
public final class h_2 {
  public final Object u = new Object();
  public Object v;
  public Object w;

  /** A DRM session manager for the configuration. */
  public static Object n(l0.f0_2 configuration) {
    return new x0.g_2();
  }
}
