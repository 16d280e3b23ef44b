package com.dorremex.fanlemeapp.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the blocking loads; the tasks hand their results to a Handler themselves.
 */
public class BackgroundExecutor {
    private static BackgroundExecutor instance;
    private ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null)
            instance = new BackgroundExecutor();
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
