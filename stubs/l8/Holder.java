package l8;

/** Stand-in for a merged holder of one value (androidx.window's sidecar backend). */
public final class Holder {
  public Object value;
}
