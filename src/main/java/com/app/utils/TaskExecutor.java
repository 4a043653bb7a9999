/*
 * Runs tasks on one shared pool of five threads, and extra tasks wait in a queue until a thread is
 * free.
 */
package com.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static void execute(Runnable r) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        executor.execute(r);
    }
}
