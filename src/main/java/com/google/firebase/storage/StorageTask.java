package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * A storage task. start() registers it in StorageTaskManager and runs run() on a
 * StorageThreadFactory thread through TaskRunner; the listeners live in TaskListeners and hear an
 * event when the state getInternalState() meets their mask. Listeners added here have no
 * executor, so they are called on the main thread.
 */
public abstract class StorageTask<TResult extends StorageTask.SnapshotBase> {
    static final int QUEUED = 1;
    static final int IN_PROGRESS = 2;
    static final int SUCCESS = 4;
    static final int FAILURE = 8;
    private static final StorageThreadFactory THREADS = new StorageThreadFactory("Upload");

    final Object syncObject = new Object();
    private int state = QUEUED;
    private final TaskListeners<OnSuccessListener<StorageTask<TResult>>, TResult> success =
            new TaskListeners<>(this, SUCCESS, new SuccessHandler(this));
    private final TaskListeners<FailureSnapshotListener, TResult> failure =
            new TaskListeners<>(this, FAILURE, new FailureHandler(this));
    private final TaskListeners<OnProgressListener<? super TResult>, TResult> progress =
            new TaskListeners<>(this, IN_PROGRESS, new ProgressHandler(this));

    /** The task's reference; its toString is the key in StorageTaskManager. */
    protected abstract Object getReference();

    /** A snapshot of the task now. */
    protected abstract TResult getSnapshot();

    /** Does the work; an error is kept in the snapshot, not thrown. */
    protected abstract void run();

    final int getInternalState() {
        synchronized (this.syncObject) {
            return this.state;
        }
    }

    protected final void start() {
        StorageTaskManager.getInstance().register(this);
        THREADS.newThread(new TaskRunner(this)).start();
    }

    /** Called by run() after each step of the work. */
    protected final void notifyProgress() {
        synchronized (this.syncObject) {
            this.state = IN_PROGRESS;
            this.progress.notifyListeners();
        }
    }

    /**
     * Ends the task once run() returns: success or failure by the snapshot's error, and those
     * listeners hear it.
     */
    static void completeRun(StorageTask<?> task) {
        synchronized (task.syncObject) {
            task.state = task.getSnapshot().getError() == null ? SUCCESS : FAILURE;
            task.success.notifyListeners();
            task.failure.notifyListeners();
        }
    }

    public StorageTask<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        this.success.addListener(null, null, task -> listener.onSuccess(task.getSnapshot()));
        return this;
    }

    public StorageTask<TResult> addOnFailureListener(final OnFailureListener listener) {
        this.failure.addListener(null, null, snapshot -> listener.onFailure(snapshot.getError()));
        return this;
    }

    public StorageTask<TResult> addOnProgressListener(final OnProgressListener<? super TResult> listener) {
        this.progress.addListener(null, null, listener);
        return this;
    }

    /** A task's state at one moment; getError() is the error that ended the task, or null. */
    public static class SnapshotBase {
        private final Exception error;

        protected SnapshotBase(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return this.error;
        }
    }
}
