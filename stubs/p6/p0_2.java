package p6;

import com.google.common.util.concurrent.AbstractFuture;

/** Stand-in for Guava's ImmediateFuture: its value t; u, the done future of null. */
public final class p0_2 extends AbstractFuture<Object> {
  public static final p0_2 u = new p0_2(null);
  public Object t;

  public p0_2(Object value) {
    this.t = value;
    set(value);
  }
}
