package com.google.firebase.d;

import com.google.android.gms.b.a_2;

/**
 * Listener adapter that takes the task out of the w registry before handing it to the listener.
 */
final class s implements m {
    private i a;

    s(i parent) {
        this.a = parent;
    }

    @Override
    public final void a(Object target, Object parameters) {
        a_2 listener = (a_2) target;

        // The task is removed from the registry before the listener runs.
        w.a().b(this.a);
        listener.a(this.a);
    }
}
