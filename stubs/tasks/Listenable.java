package tasks;

/** Stand-in for play-services-tasks' Continuation (then). */
public interface Listenable {
  Object handleIncomingMessage(Result result);
}
