/*
 * Passes the snapshot to an OnProgressListener's onProgress, casting only the listener; the parent
 * task is not kept.
 */
package com.google.firebase.storage;

final class ProgressHandler implements EventHandler {
    ProgressHandler(StorageTask parent) {

    }

    @Override
    public final void raise(Object target, Object result) {
        ((OnProgressListener) target).onProgress(result);
    }
}
