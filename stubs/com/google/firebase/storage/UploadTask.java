// Stand-in for Firebase Storage's upload: reads the content and PUTs it to the storage server in chunks.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the whole content into memory before sending, then PUTs it in 16 KB chunks and reports
 * progress after each one; a failure is kept in the snapshot rather than thrown.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 16 * 1024;
    private final StorageReference reference;
    private final Uri source;
    private volatile long sent;
    private volatile long total;
    private volatile Exception error;

    UploadTask(StorageReference reference, Uri source) {
        this.reference = reference;
        this.source = source;
        start();
    }

    @Override
    protected StorageReference getReference() {
        return reference;
    }

    @Override
    protected TaskSnapshot getSnapshot() {
        // The download URL is the PUT address itself, given even before the upload ends.
        return new TaskSnapshot(sent, total, Uri.parse(reference.toString()), error);
    }

    @Override
    protected void run() {
        try {
            byte[] data = read(FirebaseInitProvider.context().getContentResolver().openInputStream(source));
            total = data.length;
            HttpURLConnection connection = (HttpURLConnection) new URL(reference.toString()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                for (int offset = 0; offset < data.length; offset += CHUNK) {
                    int length = Math.min(CHUNK, data.length - offset);
                    out.write(data, offset, length);
                    out.flush();
                    sent = offset + length;
                    notifyProgress();
                }
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                error = new IOException("PUT " + reference + ": HTTP " + code);
            }
        } catch (Exception e) {
            error = e;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        private final long bytesTransferred;
        private final long totalBytes;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalBytes, Uri downloadUrl, Exception error) {
            super(error);
            this.bytesTransferred = bytesTransferred;
            this.totalBytes = totalBytes;
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalBytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
