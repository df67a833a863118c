/*
 * Comparator that sorts library items newest first. The kind chosen at construction decides
 * whether the items are MusicEntry objects or Files, and mixing the two types fails with
 * ClassCastException.
 */
package downloads;

import java.io.File;
import java.util.Comparator;

/**
 * The music library's order, newest first: kind 0 compares MusicEntry by modifiedAt, kind 1 File
 * by lastModified (as the MediaStore query's "date_modified DESC").
 */
public final class DownloadOrdering implements Comparator<Object> {
    public final int kind;

    public DownloadOrdering(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind == 0) {
            // The arguments are swapped so larger times come first: modifiedAt 200 sorts before
            // 100. Long.compare avoids the overflow that subtracting the two values could cause.
            return Long.compare(((MusicEntry) second).modifiedAt, ((MusicEntry) first).modifiedAt);
        }
        return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
    }
}
