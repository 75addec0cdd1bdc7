/*
 * A process-wide executor runs queued tasks on a single thread in the order they were submitted.
 * Each request therefore starts only after the previous one has finished.
 */
package com.soltaza.wrapper.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the wrapper's network requests one after another on a background thread.
 */
public class HJTaskServerUtil {
    private static final HJTaskServerUtil instance = new HJTaskServerUtil();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HJTaskServer");
            // The thread is a daemon, so pending tasks never keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    private HJTaskServerUtil() {
    }

    public static HJTaskServerUtil getInstance() {
        return instance;
    }

    public void task(Runnable task) {
        mExecutor.execute(task);
    }
}
