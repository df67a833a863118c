package x3;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx.window's SidecarWindowBackend: its layout listeners. */
public final class LayoutListenerHub {
  public final CopyOnWriteArrayList<LayoutListener> listeners = new CopyOnWriteArrayList<>();
}
