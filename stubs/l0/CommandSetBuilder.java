package l0;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for media3's Player.Commands.Builder. */
public final class CommandSetBuilder {
  public final Set<Integer> flags;

  public CommandSetBuilder(CommandSet commands) {
    this.flags = new HashSet<>(commands.flags);
  }

  public CommandSet build() {
    return new CommandSet(flags);
  }
}
