package com.google.firebase.d;

final class v implements Runnable {
    private i a;

    v(i parent) {
        this.a = parent;
    }

    @Override
    public final void run() {
        // The finally block makes access$000 run even when t() throws.
        try {
            this.a.t();
        } finally {
            i.access$000(this.a);
        }
    }
}
