package v8;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for webview_flutter_android Pigeon instance manager. */
public class c_2 {
  public final Set<Object> instances = new HashSet<>();

  /** Whether the instance manager holds that instance. */
  public boolean d(Object instance) {
    return instances.contains(instance);
  }
}
