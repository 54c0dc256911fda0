/*
 * Turns each incoming Firebase push into app actions: both entry points copy the payload's
 * key/value pairs into a JSONObject for sendNotification. That method reads fixed keys, stores
 * call credentials in OpenTokConfig, then branches on "type": a call opens the accept/reject
 * screen, a cut ends the shared session, accept or reject go to VideoCalling's listener, and chat
 * or other types build a tap target. It then posts a notification unless the body is empty or a
 * chat message meets an open chat screen, and updates the launcher badge. The fields title,
 * message, contentIntent and isMessage carry state between these steps.
 */
package com.raltavan.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.BadgeUtils;
import com.raltavan.AppUtils.NotificationUtils;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.R;
import com.raltavan.activity.AcceptRejectVideoCall;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.VideoCalling;
import com.raltavan.opentok.OpenTokConfig;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Set from pn_title and pn_body on each push just before the notification is built.
     */
    private String title = "RaltaVan";
    private String message = "";

    /**
     * Fetched again on each push before the pre-O notification path uses it.
     */
    NotificationManager notificationManager = null;
    /**
     * Tap target for the next notification; reset to null per push and set only by the chat and
     * default branches, so call pushes with a body are posted with a null tap target.
     */
    PendingIntent contentIntent = null;
    /**
     * Set for each message: true only for a chat message.
     */
    private boolean isMessage = false;
    /**
     * Created anew for each notification on Android O and later, and used only there.
     */
    private NotificationUtils mNotificationUtils;

    /**
     * Builds the payload from every extra of the delivered intent and sends it straight to
     * sendNotification without calling the superclass; a null extras bundle means the push is
     * ignored.
     */
    @Override
    public void handleIntent(Intent intent) {
        Bundle pnBundle = intent.getExtras();
        JSONObject messageJson = new JSONObject();
        if (pnBundle != null) {
            Set<String> keys = pnBundle.keySet();

            for (String result : keys) {
                try {
                    // A JSONException for one value skips only that key; the loop goes on with the
                    // rest.
                    messageJson.put(result, pnBundle.get(result));
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }
            Log.e("Robin", "");
            sendNotification(messageJson);
        }
    }
    /**
     * Same conversion for the message's data map; an empty map still reaches sendNotification as
     * an empty object, which falls into the default branch and, with no pn_body, posts nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        JSONObject messageJson = new JSONObject();

        if (remoteMessage.getData() != null) {

            Set<String> keys = remoteMessage.getData().keySet();

            for (String result : keys) {
                try {
                    messageJson.put(result, remoteMessage.getData().get(result));
                    Log.e("key",result+"");
                    messageJson.put(result, remoteMessage.getData().get(result));
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }

            sendNotification(messageJson);
        }
    }

    /**
     * A count of 0 clears the launcher badge; any other value, negatives included, goes to
     * BadgeUtils.setBadge unchanged.
     */
    private void addBadge(Context context, int count) {
        if (count == 0) {
            BadgeUtils.clearBadge(context);
        } else {
            BadgeUtils.setBadge(context, count);
        }
    }
    /**
     * Holds the last ringtone started by setRingtone.
     */
    Ringtone currentRingtone;

    private void sendNotification(JSONObject messageBody) {

        Log.e("messageBody : ", "messageBody received");

        try {
            // Each value defaults to an empty string when its key is missing (the title to a fixed
            // default), so later equalsIgnoreCase and isEmpty checks never see null; a
            // JSONException anywhere skips the rest, including the badge update.
            String video_call_id = "", pn_title = "Made To Match", pn_body = "", type = "", encId = "", token = "", session_id = "", badge = "";

            if (messageBody.has("video_call_id")) {
                video_call_id = messageBody.getString("video_call_id");
            }

            if (messageBody.has("pn_title")) {
                pn_title = messageBody.getString("pn_title");
            }

            if (messageBody.has("pn_body")) {
                pn_body = messageBody.getString("pn_body");
            }

            if (messageBody.has("type")) {
                type = messageBody.getString("type");
            }

            if (messageBody.has("encId")) {
                encId = messageBody.getString("encId");
            }

            if (messageBody.has("token")) {
                token = messageBody.getString("token");
            }

            if (messageBody.has("session_id")) {
                session_id = messageBody.getString("session_id");
            }
            if (messageBody.has("badge")) {
                badge = messageBody.getString("badge");
            }

            Log.e("type_Rob: ", "type : " + type);
            // Only a push that carries a session (a call's) replaces the OpenTok settings, so a chat
            // push during a call leaves them as they are.
            if (messageBody.has("session_id")) {
                // encId is stored as the OpenTok API key; token falls back to an empty string when
                // the push carries a session but no token.
                OpenTokConfig.TOKEN = token;
                OpenTokConfig.SESSION_ID = session_id;
                OpenTokConfig.API_KEY = encId;
            }

            title = pn_title;
            message = pn_body;
            RemoteViews remoteViews = new RemoteViews(
                    getPackageName(), R.layout.customnotification);

            // Text colours of the custom layout: black on API 21 and up, white below.
            if (Build.VERSION.SDK_INT >= 21)
            {
                remoteViews.setTextColor(R.id.title,Color.BLACK);
                remoteViews.setTextColor(R.id.text,Color.BLACK);
            }
            else
            {
                remoteViews.setTextColor(R.id.title,Color.WHITE);
                remoteViews.setTextColor(R.id.text,Color.WHITE);
            }

            // Each push starts with no chat flag and no tap target of its own; the chat and default
            // branches below set them, the call branches leave them so.
            isMessage = false;
            contentIntent = null;
            // Types are matched case-insensitively, so "Calling" also opens the incoming-call
            // screen.
            if (type.equalsIgnoreCase("calling")) {
                Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, AcceptRejectVideoCall.class);
                // The whole payload goes along as a JSON string, so the screen receives every
                // field.
                notificationIntent.putExtra("messageBody", messageBody.toString());
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the CLEAR_TOP added just above, leaving only NEW_TASK, which
                // starting an activity from a service context requires.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            } else if (type.equalsIgnoreCase("call_cut_request") || type.equalsIgnoreCase("not_available")) {

                // Disconnects and drops the session shared through AppController, then notifies
                // the registered call-cut listener; each step is skipped when its object is null.
                if (AppController.mSession != null) {
                    AppController.mSession.disconnect();
                    AppController.mSession = null;
                }

                if (AppController.notification_cut_call != null) {

                    AppController.notification_cut_call.is_call_Cut();
                }
            } else if (type.equalsIgnoreCase("accept")) {

                Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, VideoCalling.class);
                notificationIntent.putExtra("video_call_id", video_call_id);
                notificationIntent.putExtra("messageBody", messageBody.toString());
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The acceptance reaches the call screen only through this static listener and is
                // dropped when none is registered.
                if (VideoCalling.notificationResponse != null) {
                    VideoCalling.notificationResponse.response("accept", messageBody.toString());
                }


            } else if (type.equalsIgnoreCase("reject")) {

                // Same as accept: the rejection is forwarded only if a listener is registered.
                if (VideoCalling.notificationResponse != null) {
                    VideoCalling.notificationResponse.response("reject", messageBody.toString());
                }

            } else if (type.equalsIgnoreCase("message")) {

                isMessage = true;
                JSONObject result = null;

                try {
                    // Sender details come from the nested "result" string; any missing field stays
                    // empty.
                    String full_name = "", image = "", _id = "", slug = "", is_deleted = "", is_friend = "", device_token = "", device_type = "",result_value ="";

                    if (messageBody.has("result")) {
                        result_value = messageBody.getString("result");
                    }

                    // Throws if "result" is not valid JSON; the catch below then leaves
                    // contentIntent null, so the notification opens nothing.
                    if(!result_value.isEmpty())
                    {
                        // Throws if "result" is not valid JSON; the catch below then leaves
                        // contentIntent null, so the notification opens nothing.
                        result = new JSONObject(result_value);
                    }

                    if (result != null && result.has("full_name")) {
                        full_name = result.getString("full_name");
                    }
                    if (result != null && result.has("image")) {
                        image = result.getString("image");
                    }
                    if (result != null && result.has("_id")) {
                        _id = result.getString("_id");
                    }
                    if (result != null && result.has("slug")) {
                        slug = result.getString("slug");
                    }
                    if (result != null && result.has("is_deleted")) {
                        is_deleted = result.getString("is_deleted");
                    }
                    if (result != null && result.has("is_friend")) {
                        is_friend = result.getString("is_friend");
                    }
                    if (result != null && result.has("device_token")) {
                        device_token = result.getString("device_token");
                    }
                    if (result != null && result.has("device_type")) {
                        device_type = result.getString("device_type");
                    }

                    // Casting the millisecond clock to int keeps its low 32 bits; as the request
                    // code it makes each PendingIntent distinct instead of updating an earlier
                    // one's extras.
                    int requestID = (int) System.currentTimeMillis();
                    Intent intent1 = new Intent(MyFirebaseMessagingService.this, ChatActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent1.putExtra("full_name", full_name);
                    intent1.putExtra("from", "notification");
                    // The stored "image_path" preference value is put in front of the image name
                    // from the payload.
                    intent1.putExtra("image", PreferenceUtils.getString(this, "image_path") + image);
                    intent1.putExtra("_id", _id);
                    intent1.putExtra("slug", slug);
                    intent1.putExtra("is_deleted", is_deleted);
                    intent1.putExtra("is_friend", is_friend);
                    intent1.putExtra("device_token", device_token);
                    intent1.putExtra("device_type", device_type);
                    contentIntent = PendingIntent.getActivity(this, requestID,
                            intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other type, a missing one included, opens MainActivity; FLAG_ONE_SHOT lets
                // that PendingIntent fire once.
                isMessage = false;
                int requestID = (int) System.currentTimeMillis();
                Intent notificationIntent1 = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentIntent = PendingIntent.getActivity(this, requestID,
                        notificationIntent1, PendingIntent.FLAG_ONE_SHOT);
            }

            notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isActivityFound = false, isMessageForOpenChat = false;

            try {
                // getRunningTasks lists the most recent task first, and only that entry's top
                // activity is checked.
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
                if (manager != null) {
                    runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
                }

                // Only look at the top task when one is running
                if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                    Log.e("current task :", "CURRENT Activity ::" + runningTaskInfo.get(0).topActivity.getClassName());

                    // Matching is by substring of the class name, so any activity whose name
                    // contains ChatActivity counts.
                    if (runningTaskInfo.get(0).topActivity.getClassName().contains("ChatActivity")) {
                        isActivityFound = true;
                    }
                }

                Log.e("isActivityFound : ", "isActivityFound : " + isActivityFound);
                Log.e("isMessage : ", "isMessage : " + isMessage);

                // Suppresses the notification only when a chat message arrives while a chat screen
                // is on top; which conversation is open is not compared.
                if (isActivityFound && isMessage) {
                    isMessageForOpenChat = true;
                } else {
                    isMessageForOpenChat = false;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // pn_body defaults to an empty string rather than null, so an empty body alone
            // suppresses the notification.
            if (pn_body != null && !pn_body.equalsIgnoreCase("") && !isMessageForOpenChat) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    try
                    {
                        // On Android O and later NotificationUtils builds the notification; id 101
                        // is reused, so each new push replaces the previous one from this path,
                        // and any exception only skips posting.
                        mNotificationUtils = new NotificationUtils(this);
                        Notification.Builder nb = mNotificationUtils.getAndroidChannelNotification(title, message,contentIntent);

                        mNotificationUtils.getManager().notify(101, nb.build());

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                else
                {
                    try
                    {
                        // Below O, id 0 is reused, so a new push replaces the shown one; the large
                        // icon is the app icon and the default notification sound plays.
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                        notificationBuilder.setSmallIcon(getNotificationIcon());
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setTicker(title);
                        notificationBuilder.setContentText(message);
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(message);
                        notificationBuilder.setStyle(bigTextStyle);

                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        notificationBuilder.setSound(defaultSoundUri);


                        notificationManager.notify(0, notificationBuilder.build());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }

            // The badge applies only when present, non-blank and not the text "null": "3" sets
            // three, "0" clears it, and "abc" throws NumberFormatException, which is caught so
            // nothing changes.
            if (messageBody.has("badge") && badge != null && badge.trim().length() > 0 && !badge.equalsIgnoreCase("null")) {
                try {
                    addBadge(getApplicationContext(), Integer.parseInt(badge));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the ringer to normal mode, then plays the default notification sound at once and also
     * sets it on the builder; a failure after the ringer change, such as a null Ringtone, shows a
     * long toast instead.
     */
    private void setRingtone(NotificationCompat.Builder notificationBuilder) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        try {
            RingtoneManager ringtoneManager = new RingtoneManager(this);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            currentRingtone = RingtoneManager.getRingtone(this, defaultSoundUri);

            currentRingtone.play();
            notificationBuilder.setSound(defaultSoundUri);
        } catch (Throwable t) {
            Toast.makeText(MyFirebaseMessagingService.this, "Ringtone feature is not working", Toast.LENGTH_LONG).show();
        }
    }

    private int getNotificationIcon() {
        // API 21 and up use the push_icone drawable as small icon, older versions the full app
        // icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_icone : R.mipmap.app_icon;
    }

}
