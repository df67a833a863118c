package p6;

import com.google.common.util.concurrent.AbstractFuture;

/** Stand-in for Guava AbstractFuture under the name the code gives it. */
public class g0_2<V> extends AbstractFuture<V> {
  /** setException */
  public boolean fail(Throwable error) {
    return setException(error);
  }
}
