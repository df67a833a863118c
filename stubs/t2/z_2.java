package t2;

import android.media.session.MediaSession;

/** Stand-in for media3-session MediaSessionCompat (legacy): the platform session a. */
public class z_2 {
  public MediaSession a;
}
