package b5;

/** Stand-in for datatransport's Uploader Dagger factory. */
public interface UploadWorkerSource {
  Object get();
}
