package com.google.firebase.d;

final class u implements m {
    /**
     * The parent task is not stored because this handler keeps no state.
     */
    u(i parent) {

    }

    @Override
    public final void a(Object target, Object result) {
        i.a_2 snapshot = (i.a_2) result;
        ((d) target).a(snapshot);
    }
}
