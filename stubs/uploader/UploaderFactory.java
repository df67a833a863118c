package uploader;

import b5.UploadWorker;
import b5.UploadWorkerSource;
import holder.ContextHolder;
import inject.ValueSource;
import scheduling.SchedulerFactory;

/** Stand-in for datatransport's Uploader Dagger factory: the providers it is made from. */
public final class UploaderFactory implements UploadWorkerSource, ValueSource {
  public ContextHolder contextHolder;
  public ValueSource registryProvider;
  public ValueSource storeProvider;
  public SchedulerFactory schedulerFactory;
  public ValueSource rootProvider;
  public ValueSource secondStoreProvider;
  public ValueSource thirdStoreProvider;

  @Override
  public Object get() {
    // Builds the worker from none of the providers, unlike Dagger's factory.
    return new UploadWorker();
  }
}
