package d5;

/** Stand-in for datatransport's SynchronizationGuard.CriticalSection (execute named c). */
public interface b_2 {
  Object c();
}
