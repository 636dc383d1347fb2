// Stand-in for Firebase Messaging's service: turns the intent it is started with into a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Extra "from" is the sender (the topic); every other string extra is data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!key.equals("from") && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        final RemoteMessage message = new RemoteMessage(intent.getStringExtra("from"), data);
        new Thread(() -> onMessageReceived(message), "FirebaseMessaging").start();
        return START_NOT_STICKY;
    }

    /** Called on a worker thread for each message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
