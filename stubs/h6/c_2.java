package h6;

/** Stand-in for play-services-tasks' OnCompleteListener (named k). */
public interface c_2 {
  void k(h_2 task);
}
