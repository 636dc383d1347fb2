// Stand-in for Firebase's init provider: keeps the app context for the other Firebase stand-ins.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Keeps the application context from onCreate(); before that, context() returns null and
 * storageUrl() fails.
 */
public class FirebaseInitProvider extends ContentProvider {
    private static Context appContext;

    public static Context context() {
        return appContext;
    }

    /** The storage server's address, from the app's string "firebase_storage_url" (ends with "/"). */
    public static String storageUrl() {
        int id = appContext.getResources().getIdentifier("firebase_storage_url", "string", appContext.getPackageName());
        return appContext.getString(id);
    }

    @Override
    public boolean onCreate() {
        appContext = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
