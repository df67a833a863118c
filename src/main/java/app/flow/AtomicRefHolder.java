/*
 * Holds a single shared AtomicReference that starts out null.
 */
package app.flow;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicRefHolder {
   public final AtomicReference ref = new AtomicReference<>(null);
}
