package com.google.firebase.d;

/**
 * Hands one event to one listener: the handlers s, t and u call the listener's own method.
 */
interface m<TListener, TResult> {
    void a(TListener target, TResult result);
}
