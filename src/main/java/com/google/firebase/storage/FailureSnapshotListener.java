package com.google.firebase.storage;

/**
 * Failure listener: told the final snapshot, whose getError() is the error (FailureHandler).
 */
interface FailureSnapshotListener {
    void onFailure(StorageTask.SnapshotBase snapshot);
}
