package v0;

/** Stand-in for datatransport's schedule callback that ignores the outcome (a merged kind 6). */
public final class SelectorCallback {
  public final int kind;

  public SelectorCallback(int kind) {
    this.kind = kind;
  }
}
