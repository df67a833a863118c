package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for Guava's ImmediateFuture.NULL: a done future of null. */
public final class EmptyFuture {
  public static final ListenableFuture INSTANCE =
      com.google.common.util.concurrent.Futures.immediateFuture(null);

  private EmptyFuture() {}
}
