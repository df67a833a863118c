package s2;

import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Bundle;

/** Stand-in for media3-session's ConnectionState, as the controller reads it. */
public class l_2 {
  public Object a;
  public Object b;
  public r c;
  public PendingIntent d;
  public Object e;
  public Object f;
  public Object g;
  public Object h;
  public Bundle i;
  public a1_2.PlayerInfo j;
  public j6.n0_2 k;
  public Object l;
  public MediaSession.Token m;
  public j6.n0_2 n;
  public Object o;
}
