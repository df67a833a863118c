/*
 * The message is built from the code, so status 503 gives "HTTP 503"; callers read statusCode and
 * retryAfterMs from the public fields.
 */
package app.download2;

import java.io.IOException;

/** A reply outside 2xx; retryAfterMs is the parsed Retry-After, or -1 without one. */
public final class HttpStatusException extends IOException {
    public final long retryAfterMs;
    public final int statusCode;

    public HttpStatusException(long retryAfterMs, int statusCode) {
        super("HTTP " + statusCode);
        this.retryAfterMs = retryAfterMs;
        this.statusCode = statusCode;
    }
}
