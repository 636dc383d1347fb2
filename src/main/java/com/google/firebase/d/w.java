package com.google.firebase.d;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of tasks, keyed by the string form of h().
 */
final class w {
    private static final w a = new w();
    /**
     * Weak references let a registered task be collected once nothing else holds it.
     */
    private final Map<String, WeakReference<i>> b = new HashMap();
    private final Object c = new Object();

    w() {

    }

    static w a() {
        return a;
    }

    public final void a(i task) {
        synchronized (this.c) {
            // Registering a second task under the same key replaces the earlier entry.
            this.b.put(task.h().toString(), new WeakReference(task));
        }
    }

    /**
     * Removes the entry only if it is stale or belongs to this task, so a newer task under the
     * same key stays registered.
     */
    public final void b(i task) {
        synchronized (this.c) {
            String key = task.h().toString();
            WeakReference<i> taskRef = this.b.get(key);
            i storageTask = taskRef != null ? taskRef.get() : null;

            // Drop the entry when it is stale or belongs to this task
            if (storageTask == null || storageTask == task) {
                this.b.remove(key);
            }
        }
    }
}
