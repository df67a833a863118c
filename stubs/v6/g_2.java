package v6;

import java.util.Objects;

/** Stand-in for firebase-components CycleDetector.Dep (private there). */
public class g_2 {
  public final p_2 key;
  public final boolean set;

  public g_2(p_2 key, boolean set) {
    this.key = key;
    this.set = set;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof g_2 && ((g_2) other).key.equals(key) && ((g_2) other).set == set;
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, set);
  }
}
