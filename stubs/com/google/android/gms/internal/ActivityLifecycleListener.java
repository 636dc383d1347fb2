// Stand-in for Play services' activity binding of listeners: runs a callback when the activity stops.
package com.google.android.gms.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class ActivityLifecycleListener {
    private static final ActivityLifecycleListener INSTANCE = new ActivityLifecycleListener();
    private final Map<Object, StopWatch> bound = new HashMap<>();

    public static ActivityLifecycleListener getInstance() {
        return INSTANCE;
    }

    public synchronized void runOnActivityStopped(Activity activity, Object listener, Runnable onStop) {
        StopWatch watch = new StopWatch(activity, onStop);
        bound.put(listener, watch);
        activity.getApplication().registerActivityLifecycleCallbacks(watch);
    }

    public synchronized void remove(Object listener) {
        StopWatch watch = bound.remove(listener);
        if (watch != null) {
            watch.activity.getApplication().unregisterActivityLifecycleCallbacks(watch);
        }
    }

    private static final class StopWatch implements Application.ActivityLifecycleCallbacks {
        final Activity activity;
        final Runnable onStop;

        StopWatch(Activity activity, Runnable onStop) {
            this.activity = activity;
            this.onStop = onStop;
        }

        @Override public void onActivityStopped(Activity a) { if (a == activity) onStop.run(); }
        @Override public void onActivityCreated(Activity a, Bundle state) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }
}
