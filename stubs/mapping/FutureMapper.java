package mapping;

import com.google.common.base.Function;

/**
 * Stand-in for a merged media3 function class as a bitmap loader decorator maps each loaded
 * future's value through it (kind 3): the value is handed on as it is.
 */
public final class FutureMapper implements Function<Object, Object> {
  public final int kind;
  public final Object owner;

  public FutureMapper(int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public Object apply(Object value) {
    return value;
  }
}
