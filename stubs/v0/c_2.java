package v0;

/** Stand-in for a media3 analytics event lambda (merged there), by kind. */
public class c_2 {
  public final int kind;

  public c_2(int kind) {
    this.kind = kind;
  }
}
