// Stand-in for Firebase Remote Config: defaults, and key/values fetched from <firebase_storage_url>remote-config.json.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Fetched JSON values override the defaults once activated; the settings are kept but never read.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();
    /** Values fetched by fetch(), waiting for the next activateFetched(). */
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** Fetches the server's key/values and keeps them for activateFetched(); on failure nothing is kept. */
    public void fetch() {
        // Blocks the calling thread on the network request, unlike Firebase, whose fetch() returns
        // a Task.
        try (InputStream in = new URL(FirebaseInitProvider.storageUrl() + "remote-config.json").openStream()) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            synchronized (this) {
                fetched = values;
            }
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "Fetch failed", e);
        }
    }

    /** Activates the last fetched values; false when nothing was fetched since the last call. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated = fetched;
        fetched = null;
        return true;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts as true here; Firebase also accepts values such as "1"
        // or "yes".
        return Boolean.parseBoolean(value(key));
    }

    private synchronized String value(String key) {
        Object value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? null : value.toString().trim();
    }
}
