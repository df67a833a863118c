package l0;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for media3's Player.Commands: a set of command codes. */
public final class CommandSet {
  public static final CommandSet EMPTY = new CommandSet(new HashSet<>());
  public final Set<Integer> flags;

  public CommandSet(Set<Integer> flags) {
    this.flags = flags;
  }

  public boolean contains(int command) {
    return flags.contains(command);
  }
}
