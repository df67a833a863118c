package s2;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

/**
 * Stand-in for media3-session's PlayerWrapper (not public there), the session's view of its player:
 * d sets the playback parameters on the player it wraps.
 */
public class l4_2 extends ForwardingPlayer {
  public l4_2(Player player) {
    super(player);
  }

  public void d(PlaybackParameters parameters) {
    setPlaybackParameters(parameters);
  }
}
