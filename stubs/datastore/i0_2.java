package datastore;

import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.DataStoreInMemoryCache;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import kotlin.coroutines.Continuation;

/**
 * Stand-in for datastore-core's DataStoreImpl (final there) under the name the shrunk continuations
 * use: each call is handed on to the real store's private steps through their synthetic accessors,
 * which only reflection reaches. A is its in-memory cache, whose o() is the current state.
 */
public final class i0_2 {
  public final DataStoreImpl store;
  public final Cache A;

  public i0_2(DataStoreImpl store) {
    this.store = store;
    this.A = new Cache(store);
  }

  // incrementCollector
  public static Object a(i0_2 owner, Continuation continuation) {
    return call("access$incrementCollector", owner.store, continuation);
  }

  // decrementCollector
  public static Object d(i0_2 owner, Continuation continuation) {
    return call("access$decrementCollector", owner.store, continuation);
  }

  // handleUpdate
  public static Object c(i0_2 owner, Object update, Continuation continuation) {
    return call("access$handleUpdate", owner.store, update, continuation);
  }

  // readDataAndUpdateCache
  public static Object e(i0_2 owner, boolean requireLock, Continuation continuation) {
    return call("access$readDataAndUpdateCache", owner.store, requireLock, continuation);
  }

  // readAndInitOrPropagateAndThrowFailure
  public Object h(Continuation continuation) {
    return call("access$readAndInitOrPropagateAndThrowFailure", store, continuation);
  }

  public static final class Cache {
    private final DataStoreImpl store;

    Cache(DataStoreImpl store) {
      this.store = store;
    }

    public Object o() {
      return ((DataStoreInMemoryCache) call("access$getInMemoryCache$p", store)).getCurrentState();
    }
  }

  // Calls the store's static accessor of that name.
  static Object call(String name, Object... args) {
    return call(DataStoreImpl.class, null, name, args);
  }

  // Calls the method of that name on the receiver (null for a static one) of the library's type.
  public static Object call(Class<?> type, Object receiver, String name, Object... args) {
    for (Method method : type.getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) {
        try {
          return method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
          throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
              : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new NoSuchMethodError(name);
  }
}
