package com.google.firebase.d;

/**
 * Runs when the activity a listener was bound to stops: the listener is removed from z.
 */
final class aa implements Runnable {
    private final z a;
    private final Object b;

    aa(z listeners, Object listener) {
        this.a = listeners;
        this.b = listener;
    }

    @Override
    public final void run() {
        this.a.a(this.b);
    }
}
