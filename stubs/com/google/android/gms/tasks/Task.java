// Stand-in for Play services' Task: ends once with a result or an exception; listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private TResult result;
    private Exception exception;

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    /**
     * Calling this again overwrites the result without error, unlike Play services, whose
     * TaskCompletionSource throws IllegalStateException once the task is complete.
     */
    public synchronized void setResult(TResult result) {
        this.result = result;
        finish();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private synchronized Task<TResult> whenDone(Runnable callback) {
        if (done) {
            post(callback);
        } else {
            waiting.add(callback);
        }
        return this;
    }

    private void finish() {
        done = true;
        for (Runnable callback : waiting) {
            post(callback);
        }
        waiting.clear();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
