package b4;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import java.util.concurrent.ExecutionException;

/** Stand-in for concurrent-futures-ktx ToContinuation (internal there). */
public final class m_2 implements Runnable {
  public final ListenableFuture<?> future;
  public final t9.g_2 continuation;
  public final int kind;

  public m_2(ListenableFuture<?> future, t9.g_2 continuation, int kind) {
    this.future = future;
    this.continuation = continuation;
    this.kind = kind;
  }

  /** The future's value (or its failure) resumes the continuation. */
  @Override
  public void run() {
    try {
      continuation.C(Uninterruptibles.getUninterruptibly(future));
    } catch (ExecutionException e) {
      continuation.C(e.getCause());
    }
  }
}
