/*
 * Hands every Runnable to one process-wide cached pool, reached through getInstance. The pool
 * reuses idle threads and makes a new one when none is free. Its threads are daemons, so they do
 * not keep the JVM alive.
 */
package com.fenmetix.libopensdk.architecture.domain.executor.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A shared pool of daemon threads for network and other blocking work. */
public final class ThreadExecutor implements Executor {
    private static final ThreadExecutor INSTANCE = new ThreadExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "opensdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadExecutor() {
    }

    public static ThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
