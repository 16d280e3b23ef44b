/*
 * Holds a process-wide single-thread executor. getInstance is synchronized, so concurrent first
 * calls still create only one instance and one worker thread.
 */
package com.dorremex.fanlemeapp.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared worker that runs the blocking loads one after another, so answers arrive in the order
 * they were asked for; the tasks hand their results to a Handler themselves.
 */
public class BackgroundExecutor {
    private static BackgroundExecutor instance;
    /**
     * The thread is never shut down, and a slow task delays every task queued behind it.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null)
            instance = new BackgroundExecutor();
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
