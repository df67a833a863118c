package v9;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * Stand-in for kotlinx.coroutines' BufferedChannel under its shrunk name, over a real channel: k is
 * closeOrCancelImpl (close, or cancel with the cause), g is tryReceive, whose JVM name Kotlin
 * mangles (it returns a ChannelResult value), so it is reached through a method handle.
 */
public final class e {
  private static final MethodHandle TRY_RECEIVE = tryReceive();

  public final Channel channel;

  public e(Channel channel) {
    this.channel = channel;
  }

  public boolean k(Throwable cause, boolean cancel) {
    if (!cancel) {
      return channel.close(cause);
    }
    // A cause that is not a CancellationException survives only as message text, while
    // BufferedChannel cancels with the cause itself.
    channel.cancel(cause instanceof CancellationException ? (CancellationException) cause
        : new CancellationException(String.valueOf(cause)));
    return true;
  }

  public Object g() {
    try {
      return TRY_RECEIVE.invoke((ReceiveChannel) channel);
    } catch (Throwable t) {
      throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
    }
  }

  private static MethodHandle tryReceive() {
    try {
      return MethodHandles.publicLookup().findVirtual(ReceiveChannel.class, "tryReceive-PtdJZtk",
          MethodType.methodType(Object.class));
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
