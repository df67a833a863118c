/*
 * Shared base for media sources that tracks which callers have prepared the source and which are
 * enabled. The first prepareSource pins the looper and calls prepareSourceInternal; later callers
 * are enabled and sent the current timeline if one exists. refreshSource stores a new timeline and
 * pushes it to every prepared caller, and releaseSource tears the source down once the last caller
 * leaves. onEnabled and onDisabled fire when the enabled set goes from empty to non-empty and
 * back.
 */
package transport;

import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Assertions;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.upstream.Allocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MediaSourceBase {
   /**
    * Callers that prepared the source; being a list, a caller prepared twice appears twice and is
    * removed once per release.
    */
   public final ArrayList eventListeners = new ArrayList(1);
   /**
    * Enabled callers; only its changes between empty and non-empty trigger onEnabled and
    * onDisabled.
    */
   public final HashSet enabledListeners = new HashSet(1);
   public final l0_2 eventDispatcher = new l0_2(new CopyOnWriteArrayList(), 0, null);
   public final x0.l_2 drmEventDispatcher = new x0.l_2(new CopyOnWriteArrayList<>(), 0, null);
   /**
    * Null before the first prepareSource and again after the last release; while set, every
    * prepare must run on this looper.
    */
   public Looper looper;
   public Timeline timeline;
   public PlayerId playerId;
   public TransferListener mediaTransferListener;

   public boolean canUpdateMediaItem(MediaItem mediaItem) {
      return false;
   }

   public final void releaseEnabledListener(f0_2 caller) {
      // onDisabled fires only when this removal empties a set that was non-empty; removing an
      // absent caller changes nothing.
      boolean wasEmpty = this.enabledListeners.isEmpty();
      this.enabledListeners.remove(caller);
      if (!wasEmpty && this.enabledListeners.isEmpty()) {
         this.onDisabled();
      }

   }

   public void onDisabled() {
   }

   public final void enableListener(f0_2 caller) {
      // The looper must already be set, so this follows prepareSource; onEnabled runs only for the
      // first enabled caller.
      Looper looper = this.looper;
      looper.getClass();
      boolean wasEmpty = this.enabledListeners.isEmpty();
      this.enabledListeners.add(caller);
      if (wasEmpty) {
         this.onEnabled();
      }

   }

   public void onEnabled() {
   }

   public Timeline getInitialTimeline() {
      return null;
   }

   public boolean isSingleWindow() {
      return true;
   }

   public final void prepareSource(f0_2 caller, TransferListener mediaTransferListener, PlayerId playerId) {
      Looper current = Looper.myLooper();
      Looper existing = this.looper;
      boolean sameLooper;
      // A null existing looper accepts any thread; otherwise a caller on a different looper fails
      // the argument check.
      if (existing != null && existing != current) {
         sameLooper = false;
      } else {
         sameLooper = true;
      }

      Assertions.checkArgument(sameLooper);
      this.mediaTransferListener = mediaTransferListener;
      this.playerId = playerId;
      Timeline timeline = this.timeline;
      this.eventListeners.add(caller);
      // The first caller prepares the source; later callers get the current timeline.
      if (this.looper == null) {
         this.looper = current;
         // The first caller is added directly, so onEnabled does not fire for it.
         this.enabledListeners.add(caller);
         playerId.getClass();
         this.prepareSourceInternal(playerId);
      } else if (timeline != null) {
         this.enableListener(caller);
         caller.a(this, timeline);
      }

   }

   public final void refreshSource(Timeline timeline) {
      this.timeline = timeline;
      ArrayList listeners = this.eventListeners;
      int size = listeners.size();

      // Every prepared caller gets the timeline, including a caller listed more than once.
      for(int index = 0; index < size; ++index) {
         ((f0_2)listeners.get(index)).a(this, timeline);
      }

   }

   public void updateMediaItem(MediaItem mediaItem) {
   }

   public abstract MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPositionUs);

   public abstract MediaItem getMediaItem();

   public abstract void maybeThrowSourceInfoRefreshError();

   public abstract void prepareSourceInternal(PlayerId playerId);

   public abstract void releasePeriod(MediaPeriod period);

   public final void releaseSource(f0_2 caller) {
      this.eventListeners.remove(caller);
      // With no prepared caller left, state resets so the source can be prepared again, possibly
      // on another looper.
      if (this.eventListeners.isEmpty()) {
         this.looper = null;
         this.timeline = null;
         this.mediaTransferListener = null;
         this.enabledListeners.clear();
         this.releaseSourceInternal();
      } else {
         // Other callers remain, so only this caller's enabled entry is dropped.
         this.releaseEnabledListener(caller);
      }

   }

   public abstract void releaseSourceInternal();

   public final void removeDrmEventListener(DrmSessionEventListener listener) {
      CopyOnWriteArrayList listeners = this.drmEventDispatcher.listenerAndHandlers;
      // Removes every entry whose listener is this exact object; the copy-on-write list allows
      // removal while its iterator runs.
      Iterator iterator = listeners.iterator();

      while(iterator.hasNext()) {
         x0.k_2 entry = (x0.k_2)iterator.next();
         if (entry.listener == listener) {
            listeners.remove(entry);
         }
      }

   }

   public final void removeEventListener(MediaSourceEventListener listener) {
      CopyOnWriteArrayList listeners = this.eventDispatcher.v;
      Iterator iterator = listeners.iterator();

      // Matches by identity, as for DRM listeners, and removes each matching entry.
      while(iterator.hasNext()) {
         k0_2 entry = (k0_2)iterator.next();
         if (entry.listener == listener) {
            listeners.remove(entry);
         }
      }

   }
}
