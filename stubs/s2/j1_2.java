package s2;

import androidx.media3.session.MediaSessionService;

/** Stand-in for media3-session MediaSession as the service adds it (its members under other names). */
public class j1_2 {
  /** The session a notification manager shows. */
  public j1_2 B;

  /** The notification state of a session added to the service. */
  public static j1_2 d(MediaSessionService service, j1_2 session) {
    return session;
  }
}
