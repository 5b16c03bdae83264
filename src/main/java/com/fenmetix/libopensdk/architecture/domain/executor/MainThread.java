package com.fenmetix.libopensdk.architecture.domain.executor;

/** Runs work on the main (UI) thread. */
public interface MainThread {
    void post(Runnable runnable);
}
