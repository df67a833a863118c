/*
 * Throws a checked IOException from methods that declare none. sneakyThrow's type parameter is
 * inferred as RuntimeException, so the compiler demands no throws clause, and erasure removes the
 * cast at run time, so the IOException itself propagates.
 */
package app.runner;

import java.io.IOException;

/** Failure helpers for code that throws where its signature names no checked exception. */
public final class Errors {

    private Errors() {}

    /** Always throws an IOException with the message; it never returns. */
    public static void fail(String message) {
        Errors.<RuntimeException>sneakyThrow(new IOException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
