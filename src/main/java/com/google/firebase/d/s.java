package com.google.firebase.d;

import com.google.android.gms.tasks.OnSuccessListener;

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
        OnSuccessListener listener = (OnSuccessListener) target;

        // The task is removed from the registry before the listener runs.
        w.a().b(this.a);
        listener.onSuccess(this.a);
    }
}
