// Stand-in for firebase-messaging's FirebaseMessagingService: the releases that fit a
// support-library app are not served (the served ones need AndroidX and Google Play services).
// Like the real service, it receives a push as an intent with action
// "com.google.firebase.MESSAGING_EVENT" whose extras become RemoteMessage.getData(), and calls
// onMessageReceived on a worker thread, stopping itself afterwards.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    data.put(key, value == null ? null : String.valueOf(value));
                }
            }
            final RemoteMessage message = new RemoteMessage(data);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(message);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
