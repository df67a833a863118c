package tasks;

/** Stand-in for play-services-tasks' Task, as far as a continuation reads it. */
public interface Result {
  boolean isSuccessful();

  Object getResult();
}
