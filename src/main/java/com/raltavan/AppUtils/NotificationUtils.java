/*
 * Wraps a Context to register one notification channel and build notifications posted on it.
 * Creating an instance registers the channel on Android O and later, so one must exist before
 * getAndroidChannelNotification is used. getManager fetches the system NotificationManager once
 * and caches it for both channel creation and callers.
 */
package com.raltavan.AppUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.raltavan.R;

/**
 * Notifications on Android O and later: creates the app's channel and builds notifications on
 * it.
 */
public class NotificationUtils extends ContextWrapper {

    public static final String ANDROID_CHANNEL_ID = "default_channel";
    public static final String ANDROID_CHANNEL_NAME = "Notifications";

    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        // NotificationChannel only exists from API 26, so older devices skip it; registering an id
        // that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    private void createChannels() {
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        // On a secure lock screen the notification shows only in redacted form.
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(androidChannel);
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Only for Android O and later, where the channel exists.
     */
    public Notification.Builder getAndroidChannelNotification(String title, String body, PendingIntent pendingIntent) {
        // setAutoCancel removes the notification once its content intent is tapped.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.push_icone)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }
}
