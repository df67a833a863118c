/*
 * Wraps a media session token together with a replaceable session interface and an optional
 * controller, and can travel through a Parcel. Identity rests on the token alone: equality, the
 * hash and the parcel all use only the token.
 */
package app.download;

import android.media.session.MediaSession;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.session.legacy.IMediaSession;
import androidx.versionedparcelable.VersionedParcelable;

public final class MediaSessionHandle implements Parcelable {
   public static final Parcelable.Creator<MediaSessionHandle> CREATOR = new n3.a_2(13);
   /**
    * Guards reads of state in getState.
    */
   public final Object lock = new Object();
   public final MediaSession.Token token;
   public IMediaSession state;
   public VersionedParcelable mediaController;

   public MediaSessionHandle(MediaSession.Token token, IMediaSession state) {
      this.token = token;
      this.state = state;
      this.mediaController = null;
   }

   public final IMediaSession getState() {
      synchronized (lock) {
         return state;
      }
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof MediaSessionHandle)) {
         return false;
      }
      MediaSessionHandle handle = (MediaSessionHandle) other;
      return token.equals(handle.token);
   }

   @Override
   public final int hashCode() {
      return token.hashCode();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // Only the token is written, so state and mediaController do not travel through the parcel.
      parcel.writeParcelable(token, flags);
   }
}
