package s2;

import android.os.RemoteException;

/** Stand-in for media3-session MediaSessionLegacyStub set-up (package-private there). */
public class c3_2 {
  public Callback k;
  public LegacyStub o;

  /** The media1 session callback that is told of a new player. */
  public static class Callback {
    public l4_2 player;

    public void n(int sequence, l4_2 player) throws RemoteException {
      this.player = player;
    }
  }

  /** The legacy (media1) session: u holds its compat session. */
  public static class LegacyStub {
    public Object u;
  }
}
