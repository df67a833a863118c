package k;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (its fields are not public
 * there): a is the tag, b the future, c the cancellation future, d whether a result was attempted.
 * a(value) and b(failure) complete the future and, once it took the result, let go of all three.
 */
public final class j_2 {
  public Object a;
  public m_2 b;
  public ResolvableFuture c = ResolvableFuture.create();
  public boolean d;

  public boolean a(Object value) {
    d = true;
    m_2 future = b;
    boolean set = future != null && future.u.set(value);
    if (set) {
      completed();
    }
    return set;
  }

  public boolean b(Throwable failure) {
    d = true;
    m_2 future = b;
    boolean set = future != null && future.u.setException(failure);
    if (set) {
      completed();
    }
    return set;
  }

  private void completed() {
    a = null;
    b = null;
    c = null;
  }
}
