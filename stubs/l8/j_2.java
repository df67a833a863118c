package l8;

/** Stand-in for a firebase-common scheduled task (package-private there): its future u. */
public class j_2 {
  public Object u;
}
