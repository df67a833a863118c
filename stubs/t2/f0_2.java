package t2;

/** Stand-in for a media3 listener holder (package-private there): its player v. */
public class f0_2 {
  public Object v;
}
