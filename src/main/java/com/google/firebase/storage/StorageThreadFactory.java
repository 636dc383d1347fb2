/*
 * Creates storage worker threads, each named from a fixed text, the given prefix and a counter,
 * all non-daemon at priority 9.
 */
package com.google.firebase.storage;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class StorageThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    StorageThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public final Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls get distinct numbers, starting at 1.
        Thread thread = new Thread(r, "FirebaseStorage-" + this.namePrefix + this.threadNumber.getAndIncrement());
        thread.setDaemon(false);
        thread.setPriority(9);
        return thread;
    }
}
