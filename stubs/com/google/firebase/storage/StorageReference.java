// Stand-in for Firebase Storage's file reference: a path on the storage server, uploaded with PUT, deleted with DELETE.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Joins paths onto the storage server's URL; delete() sends an HTTP DELETE from its own thread.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public UploadTask putFile(Uri file) {
        return new UploadTask(this, file);
    }

    public Task<Void> delete() {
        final Task<Void> task = new Task<>();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(toString()).openConnection();
                connection.setRequestMethod("DELETE");
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 == 2) {
                    task.setResult(null);
                } else {
                    task.setException(new IOException("DELETE " + this + ": HTTP " + code));
                }
            } catch (IOException e) {
                task.setException(e);
            }
        }, "FirebaseStorage-Delete").start();
        return task;
    }

    /** The file's URL on the storage server. */
    @Override
    public String toString() {
        return storage.url + path;
    }
}
