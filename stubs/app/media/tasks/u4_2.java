package app.media.tasks;

/** Stand-in for media3-session's SessionTokenImplBase: uid (a), package (d), platform token (i). */
public class u4_2 {
  public Object a;
  public Object d;
  public android.media.session.MediaSession.Token i;
}
