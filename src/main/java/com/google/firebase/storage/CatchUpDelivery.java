package com.google.firebase.storage;

/**
 * Delivers the catch-up event to a listener added when the task state already matched; it runs
 * as EventDelivery does.
 */
final class CatchUpDelivery extends EventDelivery {
    CatchUpDelivery(TaskListeners listeners, Object listener, Object snapshot) {
        super(listeners, listener, snapshot);
    }
}
