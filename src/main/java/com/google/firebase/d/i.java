package com.google.firebase.d;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;

/**
 * A storage task. start() registers it in w and runs t() on a y thread through v; the listeners
 * live in z and hear an event when the state k() meets their mask. Listeners added here have no
 * executor, so they are called on the main thread.
 */
public abstract class i<TResult extends i.a_2> {
    static final int QUEUED = 1;
    static final int IN_PROGRESS = 2;
    static final int SUCCESS = 4;
    static final int FAILURE = 8;
    private static final y THREADS = new y("Upload");

    final Object a = new Object();
    private int state = QUEUED;
    private final z<OnSuccessListener<i<TResult>>, TResult> success =
            new z<OnSuccessListener<i<TResult>>, TResult>(this, SUCCESS, new s(this));
    private final z<e, TResult> failure = new z<e, TResult>(this, FAILURE, new t(this));
    private final z<d, TResult> progress = new z<d, TResult>(this, IN_PROGRESS, new u(this));

    /** The task's reference; its toString is the key in w. */
    protected abstract Object h();

    /** A snapshot of the task now. */
    protected abstract TResult l();

    /** Does the work; an error is kept in the snapshot, not thrown. */
    protected abstract void t();

    final int k() {
        synchronized (this.a) {
            return this.state;
        }
    }

    protected final void start() {
        w.a().a(this);
        THREADS.newThread(new v(this)).start();
    }

    /** Called by t() after each step of the work. */
    protected final void notifyProgress() {
        synchronized (this.a) {
            this.state = IN_PROGRESS;
            this.progress.a();
        }
    }

    /** Ends a run of t(): success or failure by the snapshot's error, and those listeners hear it. */
    static void access$000(i<?> task) {
        synchronized (task.a) {
            task.state = task.l().a() == null ? SUCCESS : FAILURE;
            task.success.a();
            task.failure.a();
        }
    }

    public i<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        this.success.a(null, null, task -> listener.onSuccess(task.l()));
        return this;
    }

    public i<TResult> addOnFailureListener(final OnFailureListener listener) {
        this.failure.a(null, null, snapshot -> listener.onFailure(snapshot.a()));
        return this;
    }

    @SuppressWarnings("unchecked")
    public i<TResult> addOnProgressListener(final OnProgressListener<? super TResult> listener) {
        this.progress.a(null, null, snapshot -> listener.onProgress((TResult) snapshot));
        return this;
    }

    /** A task's state at one moment; a() is the error that ended the task, or null. */
    public static class a_2 {
        private final Exception error;

        protected a_2(Exception error) {
            this.error = error;
        }

        public Exception a() {
            return this.error;
        }
    }
}
