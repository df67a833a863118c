package app.download2;

/** AlravoDownloadWorker's Kotlin companion object; it has no members. */
public final class DownloadWorkerCompanion {
}
