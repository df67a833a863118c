package j4;

/** Stand-in for media3 AudioCapabilitiesReceiver routing (package-private there). */
public class n_2 {
  public Object v;
  public Object w;
  public Object x;
}
