package com.google.firebase.storage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of tasks, keyed by the string form of getReference().
 */
final class StorageTaskManager {
    private static final StorageTaskManager INSTANCE = new StorageTaskManager();
    /**
     * Weak references let a registered task be collected once nothing else holds it.
     */
    private final Map<String, WeakReference<StorageTask>> tasks = new HashMap<>();
    private final Object lock = new Object();

    StorageTaskManager() {

    }

    static StorageTaskManager getInstance() {
        return INSTANCE;
    }

    public final void register(StorageTask task) {
        synchronized (this.lock) {
            // Registering a second task under the same key replaces the earlier entry.
            this.tasks.put(task.getReference().toString(), new WeakReference<>(task));
        }
    }

    /**
     * Removes the entry only if it is stale or belongs to this task, so a newer task under the
     * same key stays registered.
     */
    public final void unregister(StorageTask task) {
        synchronized (this.lock) {
            String key = task.getReference().toString();
            WeakReference<StorageTask> taskRef = this.tasks.get(key);
            StorageTask storageTask = taskRef != null ? taskRef.get() : null;

            // Drop the entry when it is stale or belongs to this task
            if (storageTask == null || storageTask == task) {
                this.tasks.remove(key);
            }
        }
    }
}
