package com.google.firebase.storage;

/**
 * Progress listener: told a snapshot each time more bytes have been sent (ProgressHandler).
 */
interface ProgressSnapshotListener {
    void onProgress(StorageTask.SnapshotBase snapshot);
}
