package v0;

import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for a library merged lambda class, as the code uses it: a Pigeon reply handed to a
 * callback, and firebase-components' pending availability handler handed the provider.
 */
public final class e implements BasicMessageChannel.Reply<Object> {
  public final int kind;
  public final Object target;

  public e(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /** Kind 14: the reply of a Pigeon call (or the provider) goes to its callback. */
  @Override
  public void reply(Object reply) {
    if (target instanceof Function1) {
      ((Function1) target).invoke(reply);
    }
  }
}
