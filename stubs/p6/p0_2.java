package p6;

/** Stand-in for Guava ImmediateFuture (package-private there): its value t. */
public class p0_2 {
  /** The value the future completed with. */
  public Object t;

  public p0_2(Object value) {
    this.t = value;
  }
}
