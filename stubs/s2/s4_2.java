package s2;

import android.os.Bundle;

/** Stand-in for media3-session SessionResult (its fields under other names): result code a, extras b. */
public class s4_2 {
  public final int a;
  public final Bundle b;

  public s4_2(int resultCode) {
    this(resultCode, Bundle.EMPTY);
  }

  public s4_2(int resultCode, Bundle extras) {
    this.a = resultCode;
    this.b = extras;
  }
}
