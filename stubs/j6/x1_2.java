package j6;

/** Stand-in for Guava's Multimaps custom list multimap: its list factory (y). */
public class x1_2 {
  public a2.d_2 y;
}
