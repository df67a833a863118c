package s2;

/** Stand-in for media3-session's IMediaSession binder (sendCustomCommand named j). */
public interface t1_2 {
  void j(int sequence, app.media.tasks.o4_2 command) throws android.os.RemoteException;
}
