package v6;

/** Stand-in for firebase-components Dependency (its members under other names). */
public class h_2 {
  /** The interface a, its type b (2: a set), its injection c (0: direct). */
  public p_2 a;
  public int b;
  public int c;
}
