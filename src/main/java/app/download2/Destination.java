package app.download2;

/**
 * A reserved place for a download's file. path is the display path (Download/ALRAVO/...); filePath
 * the absolute file, uri the content Uri and treeUri the picked tree, each null where it does not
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

    /** The last argument marks the null arguments, as Kotlin's default mask; it is not read. */
    public Destination(String fileName, String path, String mimeType, String uri, String filePath, String mode,
            String treeUri, int mask) {
        this.fileName = fileName;
        this.path = path;
        this.mimeType = mimeType;
        this.uri = uri;
        this.filePath = filePath;
        this.mode = mode;
        this.treeUri = treeUri;
    }
}
