package com.google.firebase.storage;

/**
 * Runs when the activity a listener was bound to stops: the listener is removed from its
 * TaskListeners.
 */
final class ListenerRemoval implements Runnable {
    private final TaskListeners listeners;
    private final Object listener;

    ListenerRemoval(TaskListeners listeners, Object listener) {
        this.listeners = listeners;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listeners.removeListener(this.listener);
    }
}
