package s2;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for media3-session's PlayerWrapper (not public there), the session's view of its player:
 * d sets the playback parameters on the player it wraps; the state it reports, by getter name.
 */
public class l4_2 extends ForwardingPlayer {
  public l4_2(Player player) {
    super(player);
  }

  public void d(PlaybackParameters parameters) {
    setPlaybackParameters(parameters);
  }

  /** Each getter's value, by the getter's name; the commands the player has. */
  public final Map<String, Object> values = new HashMap<>();
  public final Set<Integer> commands = new HashSet<>();
  public d2_2 listener;

  public void I(d2_2 listener) {
    this.listener = listener;
  }

  public boolean Y(int command) {
    return commands.contains(command);
  }

  public Object h() {
    return values.get("h");
  }

  public Object W0() {
    return values.get("W0");
  }

  public Object V0() {
    return values.get("V0");
  }

  public Object e() {
    return values.get("e");
  }

  public Object s0() {
    return values.get("s0");
  }

  public Object B0() {
    return values.get("B0");
  }

  public Object Q() {
    return values.get("Q");
  }

  public Object Y0() {
    return values.get("Y0");
  }

  public Object J() {
    return values.get("J");
  }

  public Object T() {
    return values.get("T");
  }

  public Object V() {
    return values.get("V");
  }

  public Object O() {
    return values.get("O");
  }

  public Object b0() {
    return values.get("b0");
  }

  public Object i() {
    return values.get("i");
  }

  public Object a1() {
    return values.get("a1");
  }

  public Object w() {
    return values.get("w");
  }

  public Object p0() {
    return values.get("p0");
  }

  public Object C() {
    return values.get("C");
  }

  public Object K() {
    return values.get("K");
  }

  public Object a() {
    return values.get("a");
  }

  public Object Z0() {
    return values.get("Z0");
  }

  public Object T0() {
    return values.get("T0");
  }

  public Object m() {
    return values.get("m");
  }

  public Object G() {
    return values.get("G");
  }

  public Object E() {
    return values.get("E");
  }

  public Object C0() {
    return values.get("C0");
  }

  public Object t() {
    return values.get("t");
  }
}
