package b5;

/** Stand-in for datatransport's Uploader. */
public final class UploadWorker {}
