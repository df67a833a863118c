/*
 * Immutable record of where a download's file goes, built only through the mask constructor. That
 * constructor replaces each masked argument with "", so callers that pass placeholder values still
 * end up with blanks.
 */
package app.download2;

/**
 * A reserved place for a download's file. path is the display path (Download/ALRAVO/...); filePath
 * the absolute file, uri the content Uri and treeUri the picked tree, each blank where it does not
 * apply.
 */
public final class Destination {
    public final String fileName;
    public final String path;
    public final String mimeType;
    public final String uri;
    public final String filePath;
    public final String mode;
    public final String treeUri;

    /**
     * The last argument is Kotlin's default mask: each argument it marks (8 uri, 16 filePath, 64
     * treeUri) takes its default, "".
     */
    public Destination(String fileName, String path, String mimeType, String uri, String filePath, String mode,
            String treeUri, int mask) {
        this.fileName = fileName;
        this.path = path;
        this.mimeType = mimeType;
        // Example: mask 24 (8 and 16) blanks uri and filePath but keeps treeUri as passed; mask 0
        // keeps all three as passed.
        this.uri = (mask & 8) != 0 ? "" : uri;
        this.filePath = (mask & 16) != 0 ? "" : filePath;
        this.mode = mode;
        this.treeUri = (mask & 64) != 0 ? "" : treeUri;
    }
}
