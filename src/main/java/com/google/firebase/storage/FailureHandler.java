/*
 * Calls a FailureSnapshotListener's onFailure with the snapshot, casting both arguments; the
 * parent task is not kept.
 */
package com.google.firebase.storage;

final class FailureHandler implements EventHandler {
    FailureHandler(StorageTask parent) {

    }

    @Override
    public final void raise(Object target, Object result) {
        ((FailureSnapshotListener) target).onFailure((StorageTask.SnapshotBase) result);
    }
}
