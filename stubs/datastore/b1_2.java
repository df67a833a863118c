package datastore;

import androidx.datastore.core.SingleProcessCoordinator;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for datastore-core's SingleProcessCoordinator (final there) under the name the shrunk
 * continuations use: b is lock, c is tryLock, both handed on to the real coordinator.
 */
public final class b1_2 {
  public final SingleProcessCoordinator coordinator;

  public b1_2(String filePath) {
    this.coordinator = new SingleProcessCoordinator(filePath);
  }

  public Object b(Object block, Continuation continuation) {
    return coordinator.lock((Function1) block, continuation);
  }

  public Object c(Object block, Continuation continuation) {
    return coordinator.tryLock((Function2) block, continuation);
  }
}
