/*
 * Declares no methods, unlike media3's DrmSessionManager interface, which has acquireSession and
 * getCryptoType.
 */
package x0;

/** Stand-in for media3's DrmSessionManager; a is DRM_UNSUPPORTED. */
public class q_2 {
  public static final q_2 a = new q_2();
}
