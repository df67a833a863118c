package datastore;

import androidx.datastore.core.Closeable;
import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.DataStoreInMemoryCache;
import androidx.datastore.core.Final;
import java.util.concurrent.Future;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the library's merged one-argument lambdas that take a failure: kind 1 cancels the
 * future it holds (a ListenableFuture await that was cancelled); any other kind is DataStore's
 * write-actor completion: the failure becomes the store's final state and its storage closes.
 */
public final class f0_2 implements Function1 {
  public final int kind;
  public final Object target;

  public f0_2(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  public void a(Throwable cause) {
    if (kind == 1) {
      ((Future) target).cancel(false);
      return;
    }
    DataStoreImpl store = ((i0_2) target).store;
    if (cause != null) {
      ((DataStoreInMemoryCache) i0_2.call("access$getInMemoryCache$p", store)).tryUpdate(new Final(cause));
    }
    if (((Lazy) i0_2.call("access$getStorageConnectionDelegate$p", store)).isInitialized()) {
      ((Closeable) i0_2.call(DataStoreImpl.class, store, "getStorageConnection$datastore_core")).close();
    }
  }

  @Override
  public Object invoke(Object cause) {
    a((Throwable) cause);
    return Unit.INSTANCE;
  }
}
