package k;

/**
 * Stand-in for androidx.concurrent's AbstractResolvableFuture.Listener (not public there), a node of the
 * future's lock-free list: its thread, and the next node.
 */
public final class d_2 {
  public volatile Thread thread;
  public volatile d_2 next;
}
