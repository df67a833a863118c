/*
 * A plain IOException subtype that carries only a message and adds no fields or flags.
 */
package app.download2;

import java.io.IOException;

/** Too little free space for the rest of a transfer; never retried automatically. */
public final class StorageFullException extends IOException {
    public StorageFullException(String message) {
        super(message);
    }
}
