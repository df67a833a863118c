package d6;

/** Stand-in for media3's DefaultLoadErrorHandlingPolicy (a merged kind). */
public final class c0 {
  public final int kind;

  public c0(int kind) {
    this.kind = kind;
  }
}
