/*
 * Adapts a stop check to Kotlin's no-argument function type, so the engine can call it like a
 * lambda. invoke picks the worker's or the service's check by kind and returns its answer boxed as
 * an Object.
 */
package com.alravo.app.downloads;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

/**
 * The cancel signal the engine polls once per buffer; the kind tells whose stop it reads. 4: the
 * worker was stopped; 5: the user-initiated job was asked to stop.
 */
public final class DownloadStopSignal implements Function0 {

    public final int kind;
    public final Object target;

    public DownloadStopSignal(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 4:
                return AlravoDownloadWorker.checkStopped((AlravoDownloadWorker) this.target);
            // Any kind other than 4 treats target as the job's AtomicInteger, so a target of
            // another type fails with ClassCastException.
            default:
                return UserInitiatedDownloadService.isStopRequested((AtomicInteger) this.target);
        }
    }
}
