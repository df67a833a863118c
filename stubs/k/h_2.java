package k;

/**
 * Stand-in for androidx.concurrent's AbstractResolvableFuture.Waiter (not public there), a node of the
 * future's lock-free list: its thread, and the next node.
 */
public final class h_2 {
  public volatile Thread thread;
  public volatile h_2 next;
}
