/*
 * Lazily created singleton that hands each runnable to a cached thread pool, so tasks run
 * concurrently on reused or new threads in no fixed order.
 */
package com.zentalia.lpmdpkit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the kit's blocking work (network calls) off the main thread.
 */
public class TaskExecutor {

    private static TaskExecutor instance = null;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
