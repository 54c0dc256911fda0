/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of the Firebase Android SDK.
 * Firebase versions that the registries serve (20.x and later) no longer have this class, and the
 * push host that tells an app about a new token is a cloud service. Here the host's part is done
 * by starting the service: every start command calls onTokenRefresh(), as the SDK does when the
 * token is created or rotated.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseInstanceId.getInstance() takes no Context; it keeps the token in this one.
        FirebaseInstanceId.setContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
