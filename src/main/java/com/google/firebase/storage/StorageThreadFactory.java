package com.google.firebase.storage;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread names are "FirebaseStorage-" plus the prefix plus a counter that starts at 1, with no
 * separator.
 */
final class StorageThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    StorageThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public final Thread newThread(Runnable r) {
        String threadName = this.namePrefix;
        int threadNumber = this.threadNumber.getAndIncrement();
        // This is only a capacity hint, because StringBuilder grows as needed. A 6-character
        // prefix gives 33.
        int length = ((1 + 13) + String.valueOf(threadName).length()) + 13;
        StringBuilder stringBuilder = new StringBuilder(length);
        stringBuilder.append("FirebaseStorage-");
        stringBuilder.append(threadName);
        stringBuilder.append(threadNumber);

        Thread thread = new Thread(r, stringBuilder.toString());
        thread.setDaemon(false);
        // Priority 9 is one below Thread.MAX_PRIORITY.
        thread.setPriority(9);
        return thread;
    }
}
