package com.google.firebase.d;

final class t implements m {
    /**
     * The parent task is not stored because this handler keeps no state.
     */
    t(i parent) {

    }

    @Override
    public final void a(Object target, Object result) {
        ((e) target).a((i.a_2) result);
    }
}
