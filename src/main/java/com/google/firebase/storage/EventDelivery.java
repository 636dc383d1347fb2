package com.google.firebase.storage;

/**
 * Delivers one event of TaskListeners to one listener through its handler.
 */
final class EventDelivery implements Runnable {
    private final TaskListeners listeners;
    private final Object listener;
    private final Object snapshot;

    EventDelivery(TaskListeners listeners, Object listener, Object snapshot) {
        this.listeners = listeners;
        this.listener = listener;
        this.snapshot = snapshot;
    }

    @Override
    public final void run() {
        this.listeners.handler.raise(this.listener, this.snapshot);
    }
}
