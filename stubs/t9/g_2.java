package t9;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuationImpl;

/** Stand-in for kotlinx.coroutines' CancellableContinuationImpl, handing on to it. */
public class g_2 {
  public final CancellableContinuationImpl<Object> impl;

  public g_2(int resumeMode, Object delegate) {
    impl = new CancellableContinuationImpl<>((Continuation<Object>) delegate, resumeMode);
  }

  /** initCancellability */
  public void s() {
    impl.initCancellability();
  }

  /** invokeOnCancellation */
  public void u(Object handler) {
    impl.invokeOnCancellation((Function1) handler);
  }

  /** getResult: the value once resumed, else COROUTINE_SUSPENDED. */
  public Object r() {
    return impl.getResult();
  }

  /** resumeWith */
  public void C(Object value) {
    impl.resumeWith(value);
  }
}
