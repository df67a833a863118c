package v6;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for firebase-components CycleDetector.ComponentNode (private there). */
public class f_2 {
  public final a_2 a;
  public final Set b = new HashSet();
  public final Set c = new HashSet();

  public f_2(a_2 component) {
    this.a = component;
  }
}
