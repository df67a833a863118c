package app.media.tasks;

/** Stand-in for media3-session's MediaSessionLegacyStub.ControllerTask. */
public interface ControllerTask {
  void run(ControllerInfo controller) throws android.os.RemoteException;
}
