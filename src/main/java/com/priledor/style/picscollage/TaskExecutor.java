/*
 * Process-wide thread pool, created lazily as a singleton on the first getInstance call.
 */
package com.priledor.style.picscollage;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 默认的线程池。
 */
public class TaskExecutor {

    /**
     * Volatile so that double-checked locking hands other threads a fully constructed instance.
     */
    private volatile static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor executor;

    private TaskExecutor() {

        // Because the LinkedBlockingQueue is unbounded, the pool never grows past its 5 core
        // threads: extra tasks wait in the queue, so the maximum of 10 threads and the 10 s
        // keep-alive are never used.
        this.executor = new ThreadPoolExecutor(5, 10,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    }
}
