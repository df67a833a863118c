package n3;

import android.media.session.MediaSession;
import android.os.Parcel;
import android.os.Parcelable;
import app.download.MediaSessionHandle;

/**
 * Stand-in for the shrunk class that merges Parcelable creators; kind 13 is media3's
 * MediaSessionCompat.Token creator (the copy MediaSessionHandle): the parcel holds the framework
 * token only.
 */
public final class a_2 implements Parcelable.Creator<MediaSessionHandle> {
  public final int kind;

  public a_2(int kind) {
    this.kind = kind;
  }

  @Override
  public MediaSessionHandle createFromParcel(Parcel parcel) {
    MediaSession.Token token = parcel.readParcelable(null, MediaSession.Token.class);
    token.getClass();
    return new MediaSessionHandle(token, null);
  }

  @Override
  public MediaSessionHandle[] newArray(int size) {
    return new MediaSessionHandle[size];
  }
}
