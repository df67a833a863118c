package k;

import com.google.common.util.concurrent.Uninterruptibles;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Stand-in for androidx.concurrent getUninterruptibly (package-private there): Guava. */
public final class i_2 {
  private i_2() {}

  /** getUninterruptibly */
  public static Object h(Future<?> future) throws ExecutionException {
    return Uninterruptibles.getUninterruptibly(future);
  }
}
