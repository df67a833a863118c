package x0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** Stand-in for media3's DefaultDrmSessionManager, as far as it is built here. */
public final class DrmSessionHub {
  public final UUID uuid;
  public final Object callback;
  public final HashMap keyRequestParameters;
  public final boolean multiSession;
  public final int[] useDrmSessionsForClearContentTrackTypes;
  public final boolean playClearSamplesWithoutKeys;
  public final Object exoMediaDrmProvider;
  public final List sessions = new ArrayList();
  public byte[] offlineKeySetId;

  /**
   * Unlike media3, which rejects a null uuid or the common PSSH UUID, this stub stores any uuid
   * without checks.
   */
  public DrmSessionHub(UUID uuid, Object callback, HashMap keyRequestParameters, boolean multiSession, int[] trackTypes, boolean playClearSamplesWithoutKeys, Object exoMediaDrmProvider) {
    this.uuid = uuid;
    this.callback = callback;
    this.keyRequestParameters = keyRequestParameters;
    this.multiSession = multiSession;
    this.useDrmSessionsForClearContentTrackTypes = trackTypes;
    this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
    this.exoMediaDrmProvider = exoMediaDrmProvider;
  }
}
