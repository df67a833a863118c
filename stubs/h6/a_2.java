package h6;

/** Stand-in for play-services-tasks' Continuation (then named d). */
public interface a_2 {
  Object d(h_2 task);
}
