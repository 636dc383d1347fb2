package com.google.firebase.d;

/**
 * Delivers the catch-up event to a listener added when the task state already matched; it runs
 * as l does.
 */
final class ab extends l {
    ab(z listeners, Object listener, Object snapshot) {
        super(listeners, listener, snapshot);
    }
}
