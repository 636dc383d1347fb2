/*
 * Each event delivery is an EventDelivery run on the listener's ListenerExecutor, which calls back
 * through the shared handler with the current snapshot. Adding and removing lock the task's
 * syncObject, the lock StorageTask holds while it changes state and calls notifyListeners. A state
 * change made before an add is caught by the delivery at the end of addListener, and one made
 * after finds the listener queued. A listener bound to an activity is removed by ListenerRemoval
 * when that activity stops.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ActivityLifecycleListener;
import com.google.android.gms.internal.ListenerExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Holds a task's listeners, each with its own executor wrapper. Events reach a listener only when
 * the task state getInternalState() overlaps the mask eventMask.
 */
final class TaskListeners<TListenerType, TResult extends StorageTask.SnapshotBase> {
    /**
     * Listeners in the order added; notifyListeners walks this queue without taking syncObject
     * itself.
     */
    private final Queue<TListenerType> listenerQueue = new ConcurrentLinkedQueue<>();
    private final HashMap<TListenerType, ListenerExecutor> executors = new HashMap<>();
    private StorageTask<TResult> task;
    /**
     * One of StorageTask's state bits: with FAILURE (8), state 8 gives 8 & 8 = 8 and events flow,
     * while SUCCESS (4) gives 4 & 8 = 0 and nothing is sent.
     */
    private int eventMask;
    /**
     * Package-private because EventDelivery.run reads it to call the listener.
     */
    EventHandler<TListenerType, TResult> handler;

    public TaskListeners(StorageTask<TResult> task, int eventMask, EventHandler<TListenerType, TResult> callbackHandler) {
        this.task = task;
        this.eventMask = eventMask;
        this.handler = callbackHandler;
    }

    public final void notifyListeners() {

        if ((this.task.getInternalState() & this.eventMask) != 0) {
            // One snapshot is taken for the whole pass, so every listener reached here is handed
            // the same object.
            final TResult taskSnapshot = this.task.getSnapshot();
            Iterator<TListenerType> it = this.listenerQueue.iterator();

            while (it.hasNext()) {

                final TListenerType t = it.next();
                final ListenerExecutor listenerExecutor = this.executors.get(t);

                // A listener still queued after removeListener took its executor is skipped;
                // adding one listener twice leaves two queue entries but one map entry.
                if (listenerExecutor != null) {
                    listenerExecutor.execute(new EventDelivery(this, t, taskSnapshot));
                }
            }
        }
    }

    public final void addListener(Activity activity, Executor executor, TListenerType listener) {
        Preconditions.checkNotNull(listener);

        boolean doNotify;
        ListenerExecutor listenerExecutor;

        synchronized (this.task.syncObject) {

            // Read under the lock and before the listener is queued, so a later state change
            // reaches it through notifyListeners instead.
            doNotify = (this.task.getInternalState() & this.eventMask) != 0;

            this.listenerQueue.add(listener);

            // Each add makes a new wrapper, replacing any earlier one kept for the same listener.
            listenerExecutor = new ListenerExecutor(executor);
            this.executors.put(listener, listenerExecutor);

            if (activity != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Throws on a destroyed activity; isDestroyed exists only from API 17, so
                    // older versions skip the check.
                    Preconditions.checkState(!activity.isDestroyed(), "Activity is already destroyed!");
                }

                ActivityLifecycleListener.getInstance().runOnActivityStopped(activity, listener, new ListenerRemoval(this, listener));
            }
        }

        // Runs after the lock is released; the snapshot is taken now, not when doNotify was read.
        if (doNotify) {
            TResult taskSnapshot = this.task.getSnapshot();

            listenerExecutor.execute(new EventDelivery(this, listener, taskSnapshot));
        }
    }

    public final void removeListener(TListenerType listener) {
        Preconditions.checkNotNull(listener);

        synchronized (this.task.syncObject) {

            this.executors.remove(listener);
            this.listenerQueue.remove(listener);

            // Also drops the activity-stop hook that addListener may have set.
            ActivityLifecycleListener.getInstance().remove(listener);
        }
    }
}
