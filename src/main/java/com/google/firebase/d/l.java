package com.google.firebase.d;

/**
 * Delivers one event of z to one listener through z's handler.
 */
class l implements Runnable {
    private final z a;
    private final Object b;
    private final Object c;

    l(z listeners, Object listener, Object snapshot) {
        this.a = listeners;
        this.b = listener;
        this.c = snapshot;
    }

    @Override
    public final void run() {
        this.a.e.a(this.b, this.c);
    }
}
