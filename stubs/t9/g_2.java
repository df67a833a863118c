package t9;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Stand-in for kotlinx.coroutines CancellableContinuationImpl (internal there), as far as the code uses it. */
public class g_2 {
  public final int resumeMode;
  public final Object delegate;
  public Object cancellationHandler;
  public Object result;
  public boolean done;

  public g_2(int resumeMode, Object delegate) {
    this.resumeMode = resumeMode;
    this.delegate = delegate;
  }

  /** initCancellability */
  public void s() {}

  /** invokeOnCancellation */
  public void u(Object handler) {
    this.cancellationHandler = handler;
  }

  /** getResult: the value once resumed, else COROUTINE_SUSPENDED. */
  public Object r() {
    return done ? result : IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }

  /** resumeUndispatched */
  public void C(Object value) {
    result = value;
    done = true;
  }
}
