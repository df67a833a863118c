/*
 * An IOException that carries two retry flags, so code that catches IOException also receives it
 * and can test for this type to read the flags.
 */
package app.download2;

import java.io.IOException;

/**
 * A transfer failure whose message is its failure code. retryable lets the engine retry it
 * automatically; discardPartial drops the partial file, so the next run starts at byte zero.
 */
public final class DownloadException extends IOException {
    public final boolean retryable;
    public final boolean discardPartial;

    public DownloadException(String code, boolean retryable, boolean discardPartial) {
        super(code);
        this.retryable = retryable;
        this.discardPartial = discardPartial;
    }

    /**
     * Kotlin's default-argument form: both flags default to true, a bit of the mask marks a flag
     * left at its default (2 retryable, 4 discardPartial), and the flag passed instead was false.
     */
    public DownloadException(String code, int mask) {
        // Example: mask 2 keeps retryable true and makes discardPartial false; mask 6 keeps both
        // true; mask 0 makes both false.
        this(code, (mask & 2) != 0, (mask & 4) != 0);
    }
}
