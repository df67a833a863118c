package app.media.tasks;

/** Stand-in for media3-session's SessionToken: its implementation (a). */
public class t4_2 {
  public final u4_2 a;

  /**
   * Keeps only uid, package name and platform token; media3's token keeps the other arguments too.
   */
  public t4_2(Object uid, Object type, Object libraryVersion, Object packageName, Object iSession, Object extras, Object platformToken, Object interfaceVersion) {
    u4_2 impl = new u4_2();
    impl.a = uid;
    impl.d = packageName;
    impl.i = (android.media.session.MediaSession.Token) platformToken;
    this.a = impl;
  }
}
