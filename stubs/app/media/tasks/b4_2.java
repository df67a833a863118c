package app.media.tasks;

/** Stand-in for media3-session's MediaControllerImplBase.RemoteSessionTask (run named g). */
public interface b4_2 {
  void g(s2.t1_2 binder, int sequence) throws android.os.RemoteException;
}
