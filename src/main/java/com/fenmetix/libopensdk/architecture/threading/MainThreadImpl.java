package com.fenmetix.libopensdk.architecture.threading;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

/** Posts to the main looper. */
public final class MainThreadImpl implements MainThread {
    private static final MainThreadImpl INSTANCE = new MainThreadImpl();

    private MainThreadImpl() {
    }

    public static MainThreadImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable runnable) {
        // The handler is made per call so it always targets the current main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
