package timing;

import d6.SelectorFunction;
import inject.ValueSource;

/**
 * Stand-in for datatransport's scheduler-config Dagger factory, as far as the graph makes it from a
 * clock: its product is the wall clock the scheduling config reads (kind is the merged class's).
 */
public final class ClockFactory implements ValueSource {
  public final int kind;

  public ClockFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public Object get() {
    return new SelectorFunction(23);
  }
}
