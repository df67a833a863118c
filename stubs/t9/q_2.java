package t9;

/** Stand-in for kotlinx.coroutines CoroutineDispatcher under the name the code gives it. */
public abstract class q_2 {
  public abstract void dispatch(Runnable block);
}
