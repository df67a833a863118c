package graph;

import inject.ValueSource;
import java.util.concurrent.Executors;

/** Stand-in for datatransport's executor binding: each get makes the runtime's single thread. */
public final class DefaultBinding implements ValueSource {
  public static final DefaultBinding INSTANCE = new DefaultBinding();

  @Override
  public Object get() {
    // Not wrapped in datatransport's SafeLoggingExecutor.
    return Executors.newSingleThreadExecutor();
  }
}
