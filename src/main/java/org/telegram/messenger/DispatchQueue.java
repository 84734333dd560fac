package org.telegram.messenger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A single background thread that runs posted runnables in order.
 */
public class DispatchQueue {

    private final ScheduledExecutorService executor;

    public DispatchQueue(final String threadName) {
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable, long delay) {
        executor.schedule(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
