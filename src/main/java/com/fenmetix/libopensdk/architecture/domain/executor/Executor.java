package com.fenmetix.libopensdk.architecture.domain.executor;

/** Runs work off the main thread. */
public interface Executor {
    void execute(Runnable runnable);
}
