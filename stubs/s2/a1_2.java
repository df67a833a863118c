package s2;

import android.app.PendingIntent;
import android.content.Context;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.IBinder;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for media3-session's MediaControllerImplBase, as far as its connection tasks set it, and
 * its MediaControllerStub (o: released, no more requests run).
 */
public class a1_2 {
  public boolean o;
  public v_2 a;
  public Context d;
  public app.media.tasks.t4_2 e;
  public IBinder.DeathRecipient g;
  public final Collection<Object> k = new ArrayList<>();
  public app.media.tasks.t4_2 n;
  public PlayerInfo p;
  public PendingIntent q;
  public j6.n0_2 r;
  public Object s;
  public Object t;
  public Object u;
  public Object v;
  public Object w;
  public Object x;
  public l0.z0_2 y;
  public r D;
  public MediaController E;
  public Bundle I;

  /** Whether it is connected. */
  public boolean q() {
    return D != null;
  }

  /** The intersection of the session's and the controller's player commands. */
  public l0.z0_2 d(Object sessionCommands, Object playerCommands) {
    return new l0.z0_2();
  }

  /** The custom layout resolved against the available commands. */
  public static Object F(Object customLayout, j6.n0_2 buttons, Object sessionCommands, l0.z0_2 playerCommands, Bundle extras) {
    return buttons;
  }

  /** The media button preferences resolved against the available commands. */
  public static Object E(Object layout, j6.n0_2 buttons, Bundle extras, Object sessionCommands, l0.z0_2 playerCommands, Object token) {
    return layout;
  }

  /** Stand-in for media3-session's PlayerInfo: its position info (c), copied with another (j). */
  public static class PlayerInfo {
    public app.media.tasks.r4_2 c;

    public PlayerInfo j(app.media.tasks.r4_2 positionInfo) {
      PlayerInfo copy = new PlayerInfo();
      copy.c = positionInfo;
      return copy;
    }
  }
}
