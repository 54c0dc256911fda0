/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase Android
 * SDK. The overridable handleIntent(Intent) exists in no Firebase version that the registries
 * serve, and push delivery is a cloud service. Here the push host's part is done by starting the
 * service with an Intent whose string extras are the push's data keys: onStartCommand hands that
 * Intent to handleIntent, which by default passes the extras to onMessageReceived as a
 * RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
