// Stand-in for Firebase Storage: files live on the server that the app's "firebase_storage_url" names.
package com.google.firebase.storage;

import com.google.firebase.provider.FirebaseInitProvider;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final String url;

    private FirebaseStorage(String url) {
        this.url = url;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(FirebaseInitProvider.storageUrl());
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
