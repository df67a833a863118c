/*
 * Thread factory that hands creation to the platform default factory, wraps each runnable in
 * RunnableWrapper mode 1, and gives every thread the same fixed name.
 */
package app.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import p6.RunnableWrapper;

public final class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String str) {
        this.threadName = str;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = defaultFactory.newThread(new RunnableWrapper(runnable, 1));

        // Each thread from this factory gets the identical name, so thread dumps cannot tell them
        // apart by name.
        newThread.setName(threadName);

        return newThread;
    }

    /**
     * Assigned in the constructor before any newThread call can read it.
     */
    public final String threadName;
}
