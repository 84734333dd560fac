/*
 * Worker threads are daemons, so a queue never keeps the process alive. Each task is wrapped so
 * that any Throwable it throws is logged through FileLog instead of escaping into the executor.
 */
package org.telegram.messenger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single background thread that runs posted runnables in order.
 */
public class DispatchQueue {

    private final ExecutorService executor;

    public DispatchQueue(final String threadName) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void postRunnable(Runnable runnable) {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                FileLog.e(e);
            }
        });
    }
}
