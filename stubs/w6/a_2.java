package w6;

import android.os.StrictMode;

/** Stand-in for firebase-common CustomThreadFactory (package-private there): priority c, policy d. */
public class a_2 {
  public int c;
  public StrictMode.ThreadPolicy d;
}
