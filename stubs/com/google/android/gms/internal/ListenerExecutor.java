// Stand-in for Play services' listener executor: runs callbacks on the given executor, else on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ListenerExecutor {
    private final Executor executor;

    public ListenerExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
