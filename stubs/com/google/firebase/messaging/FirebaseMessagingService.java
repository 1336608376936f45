// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging). Only
// AndroidX-based versions (20.0.1 and later) are served, and this app is built on the Android
// support library 28. As in the SDK, a message reaches the service as an intent with the
// com.google.firebase.MESSAGING_EVENT action, whose extras become the RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_RECEIVE = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_RECEIVE.equals(intent.getAction())) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
