package v9;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import kotlinx.coroutines.channels.SendChannel;

/**
 * Stand-in for kotlinx.coroutines' SendChannel under its shrunk name: i is trySend, whose JVM name
 * Kotlin mangles (it returns a ChannelResult value), so it is reached through a method handle.
 */
public interface r extends SendChannel {
  MethodHandle TRY_SEND = trySend();

  default Object i(Object element) {
    try {
      return TRY_SEND.invoke((SendChannel) this, element);
    } catch (Throwable e) {
      throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
    }
  }

  private static MethodHandle trySend() {
    try {
      return MethodHandles.publicLookup().findVirtual(SendChannel.class, "trySend-JP2dKIU",
          MethodType.methodType(Object.class, Object.class));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
