package p6;

/**
 * Stand-in for Guava's AbstractFuture.Waiter (not public there), a node of the
 * future's lock-free list: its thread, and the next node.
 */
public final class q_2 {
  public volatile Thread thread;
  public volatile q_2 next;
}
