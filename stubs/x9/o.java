package x9;

/**
 * Stand-in for a kotlinx.coroutines flow-internal type that the shrunk flow continuations only keep
 * in a field across a suspension (the copies use no member of it).
 */
public interface o {
}
