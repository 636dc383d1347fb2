package com.google.firebase.d;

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
 * the task state k() overlaps the mask d.
 */
final class z<TListenerType, TResult extends i.a_2> {
    private final Queue<TListenerType> a = new ConcurrentLinkedQueue();
    private final HashMap<TListenerType, ListenerExecutor> b = new HashMap();
    private i<TResult> c;
    private int d;
    m<TListenerType, TResult> e;

    public z(i<TResult> task, int eventMask, m<TListenerType, TResult> callbackHandler) {
        this.c = task;
        this.d = eventMask;
        this.e = callbackHandler;
    }

    public final void a() {

        if ((this.c.k() & this.d) != 0) {
            final TResult taskSnapshot = this.c.l();
            Iterator<TListenerType> it = this.a.iterator();

            while (it.hasNext()) {

                final TListenerType t = it.next();
                final ListenerExecutor listenerTaskImpl = this.b.get(t);

                // A listener removed while this loop runs has no wrapper entry and is skipped.
                if (listenerTaskImpl != null) {
                    listenerTaskImpl.execute(new l(this, t, taskSnapshot));
                }
            }
        }
    }

    public final void a(Activity activity, Executor executor, TListenerType listener) {
        Preconditions.checkNotNull(listener);

        boolean doNotify=false;
        ListenerExecutor listenerTaskImpl;

        synchronized (this.c.a) {

            // The state is read in the same synchronized block that adds the listener. A listener
            // added when the state already matches gets one immediate callback.
            doNotify = (this.c.k() & this.d) != 0;

            this.a.add(listener);

            listenerTaskImpl = new ListenerExecutor(executor);
            this.b.put(listener, listenerTaskImpl);

            if (activity != null) {

                // Activity.isDestroyed exists only from API 17, so older devices skip the check.
                if (Build.VERSION.SDK_INT >= 17) {
                    Preconditions.checkState(activity.isDestroyed() ^ true, "Activity is already destroyed!");
                }

                ActivityLifecycleListener.getInstance().runOnActivityStopped(activity, listener, new aa(this, listener));
            }
        }

        // The catch-up callback is posted outside the lock.
        if (doNotify) {
            TListenerType tListenerType = listener;
            TResult taskSnapshot = this.c.l();

            listenerTaskImpl.execute(new ab(this, tListenerType, taskSnapshot));
        }
    }

    public final void a(TListenerType listener) {
        Preconditions.checkNotNull(listener);

        // The listener leaves both collections and the activity binding under the lock that adding
        // uses.
        synchronized (this.c.a) {

            this.b.remove(listener);
            this.a.remove(listener);

            ActivityLifecycleListener.getInstance().remove(listener);
        }
    }
}
