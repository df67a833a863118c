package app.media.tasks;

import android.os.Handler;
import java.util.concurrent.Executor;

/** Stand-in for a merged media3 executor: posts each task to a handler (kind 6) or a handler wrapper (kind 5). */
public final class SelectorExecutor implements Executor {
  public final int kind;
  public final Object handler;

  public SelectorExecutor(int kind, Object handler) {
    this.kind = kind;
    this.handler = handler;
  }

  @Override
  public void execute(Runnable command) {
    (handler instanceof o0.HandlerRef ? ((o0.HandlerRef) handler).handler : (Handler) handler).post(command);
  }
}
