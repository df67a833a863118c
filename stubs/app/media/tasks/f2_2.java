package app.media.tasks;

/** Stand-in for media3-session's MediaSessionImpl, as its tasks call it. */
public abstract class f2_2 {
  public l4_2 t;

  public abstract boolean l();

  public abstract void x();

  public abstract Object s(s2.u1_2 controller, j6.n0_2 items, int startIndex, long startPositionMs);
}
