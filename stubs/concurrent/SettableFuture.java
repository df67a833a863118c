package concurrent;

import com.google.common.util.concurrent.AbstractFuture;

/** Stand-in for Guava's SettableFuture as ExecutionSequencer makes it (its constructor is private). */
public final class SettableFuture extends AbstractFuture<Object> {
  @Override
  public boolean set(Object value) {
    return super.set(value);
  }

  public boolean setFuture(com.google.common.util.concurrent.ListenableFuture<?> future) {
    return super.setFuture((com.google.common.util.concurrent.ListenableFuture<Object>) future);
  }
}
