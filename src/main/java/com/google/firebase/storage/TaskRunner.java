package com.google.firebase.storage;

final class TaskRunner implements Runnable {
    private StorageTask task;

    TaskRunner(StorageTask parent) {
        this.task = parent;
    }

    @Override
    public final void run() {
        // The finally block makes completeRun run even when run() throws.
        try {
            this.task.run();
        } finally {
            StorageTask.completeRun(this.task);
        }
    }
}
