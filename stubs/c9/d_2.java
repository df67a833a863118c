package c9;

/** Stand-in for Kotlin Continuation under the name the code gives it. */
public interface d_2 {
  h_2 getContext();

  void resumeWith(Object result);
}
