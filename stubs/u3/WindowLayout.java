package u3;

import java.util.List;

/** Stand-in for androidx.window's WindowLayoutInfo: the display features. */
public final class WindowLayout {
  public final List<Object> displayFeatures;

  public WindowLayout(List<Object> displayFeatures) {
    this.displayFeatures = displayFeatures;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof WindowLayout && displayFeatures.equals(((WindowLayout) other).displayFeatures);
  }

  @Override
  public int hashCode() {
    return displayFeatures.hashCode();
  }
}
