/*
 * Immutable value holding one downloaded track's content Uri, names, MIME type, size and
 * modification time, plus the JSON of its download job when one is known. DownloadOrdering kind 0
 * sorts these by modifiedAt.
 */
package downloads;

import android.net.Uri;

import org.json.JSONObject;

/** A downloaded track as the music library lists it; record is its download job, or null. */
public final class MusicEntry {
    public final String id;
    public final Uri uri;
    public final String fileName;
    public final String mimeType;
    public final String displayPath;
    public final long sizeBytes;
    public final long modifiedAt;
    public final JSONObject record;

    public MusicEntry(String id, Uri uri, String fileName, String mimeType, String displayPath, long sizeBytes, long modifiedAt, JSONObject record) {
        this.id = id;
        this.uri = uri;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.displayPath = displayPath;
        this.sizeBytes = sizeBytes;
        this.modifiedAt = modifiedAt;
        this.record = record;
    }
}
