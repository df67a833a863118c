package h6;

/** Stand-in for play-services-tasks' Task: successful (g), its exception (d). */
public abstract class h_2 {
  public abstract boolean g();

  public abstract Exception d();
}
