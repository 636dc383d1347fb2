package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Listener adapter that takes the task out of the StorageTaskManager registry before handing it
 * to the listener.
 */
final class SuccessHandler implements EventHandler {
    private StorageTask task;

    SuccessHandler(StorageTask parent) {
        this.task = parent;
    }

    @Override
    public final void raise(Object target, Object parameters) {
        OnSuccessListener listener = (OnSuccessListener) target;

        // The task is removed from the registry before the listener runs.
        StorageTaskManager.getInstance().unregister(this.task);
        listener.onSuccess(this.task);
    }
}
