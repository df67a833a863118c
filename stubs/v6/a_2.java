package v6;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for firebase-components Component (its members under other names). */
public class a_2 {
  /** Provided interfaces b, dependencies c, instantiation e (0: a value). */
  public Set b = new HashSet();
  public Set c = new HashSet();
  public int e;
}
