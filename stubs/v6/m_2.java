package v6;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for firebase-components LazySet (package-private there): the providers a, the values b once read. */
public class m_2 {
  public final Set a = new HashSet();
  public Set b;
}
