package a5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** Stand-in for datatransport's DefaultScheduler: its executor and the events handed to it. */
public final class EventDispatcher {
  public final Executor executor;
  public final List<Object> events = new CopyOnWriteArrayList<>();

  public EventDispatcher(Executor executor) {
    this.executor = executor;
  }
}
