package h6;

/** Stand-in for play-services-tasks' TaskImpl: lock (a), complete (c), cancelled (d), result (e), exception (f). */
public class p_2 extends h_2 {
  public final Object a = new Object();
  public boolean c;
  public boolean d;
  public Object e;
  public Exception f;

  @Override
  public boolean g() {
    synchronized (a) {
      return c && !d && f == null;
    }
  }

  @Override
  public Exception d() {
    synchronized (a) {
      return f;
    }
  }
}
