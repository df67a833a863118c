package app.media.tasks;

import android.os.Handler;

/** Stand-in for media3-session's MediaSessionLegacyStub, as its connect callback reads it. */
public final class LegacyStub {
  public static final int FLAGS = 0;
  public final i.SmallMapBase pendingFutures = new i.SmallMap(0);
  public final i.SmallMapBase pendingTasks = new i.SmallMap(0);
  public SessionCore session;
  public app.plugin.bridge.ResultHandler controllers;
  public Handler handler;
  public long timeoutMs;
}
