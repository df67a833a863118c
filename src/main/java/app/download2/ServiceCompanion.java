package app.download2;

/** UserInitiatedDownloadService's Kotlin companion object; it has no members. */
public final class ServiceCompanion {
}
