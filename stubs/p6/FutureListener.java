package p6;

/**
 * Stand-in for Guava's AbstractFuture.Listener (not public there), a node of the
 * future's lock-free list: its thread, and the next node.
 */
public final class FutureListener {
  public volatile Thread thread;
  public volatile FutureListener next;
}
