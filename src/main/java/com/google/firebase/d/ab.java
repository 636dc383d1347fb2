package com.google.firebase.d;

/**
 * Delivers the catch-up event to a listener added when the task state already matched.
 */
final class ab implements Runnable {
    private final z a;
    private final Object b;
    private final Object c;

    ab(z listeners, Object listener, Object snapshot) {
        this.a = listeners;
        this.b = listener;
        this.c = snapshot;
    }

    @Override
    public final void run() {
        this.a.e.a(this.b, this.c);
    }
}
