package com.google.firebase.storage;

/**
 * Hands one event to one listener: the handlers SuccessHandler, FailureHandler and
 * ProgressHandler call the listener's own method.
 */
interface EventHandler<TListener, TResult> {
    void raise(TListener target, TResult result);
}
