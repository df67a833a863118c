package e9;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Stand-in for Kotlin's ContinuationImpl under the name the shrunk copies extend: the same class,
 * whose step method invokeSuspend the shrinker renamed k.
 */
public abstract class c_2 extends ContinuationImpl {
  /** The intercepted continuation, once made (as the copies cache it). */
  public Continuation v;

  public c_2(Continuation completion) {
    super(completion);
  }

  @Override
  protected final Object invokeSuspend(Object result) {
    return k(result);
  }

  public abstract Object k(Object result);
}
