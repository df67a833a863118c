package k;

/**
 * Stand-in for androidx.concurrent's AbstractResolvableFuture.Listener (not public there), a node of the
 * future's lock-free list: its thread, and the next node.
 */
public final class ResolvableFutureListener {
  public volatile Thread thread;
  public volatile ResolvableFutureListener next;
}
