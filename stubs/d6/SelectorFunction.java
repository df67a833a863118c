package d6;

/** Stand-in for a merged media3 function class: by kind, a clock (22 uptime, 23 wall) or a DRM provider (21). */
public final class SelectorFunction {
  public final int kind;

  public SelectorFunction(int kind) {
    this.kind = kind;
  }

  public long currentTime() {
    return kind == 22 ? android.os.SystemClock.elapsedRealtime() : System.currentTimeMillis();
  }
}
