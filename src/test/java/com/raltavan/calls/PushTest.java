/*
 * Checks how server pushes reach this device and what the app does with them. The device token is
 * in place at sign-in. A chat message posts a notification that opens ChatActivity unless that
 * chat is already on top, and other pushes open MainActivity and update the launcher badge. Each
 * push is read from the outbox under the token, handed to the app with deliver, and then
 * notification() and badge() read what the app posted through Robolectric's shadows.
 */
package com.raltavan.calls;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.deliver;
import static com.raltavan.TestSupport.deviceToken;
import static com.raltavan.TestSupport.lastOutbox;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * The shadows used below read notifications, started activities and broadcasts from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject me;
    private JSONObject friend;

    @Before
    public void setUp() throws Exception {
        // Two fresh members per test: this device signs in as me, and the friend's actions are
        // made through the API.
        me = newMember("Meera", "2");
        friend = newMember("Arjun", "1");
    }

    @Test
    public void refreshedTokenIsSentAndAddressesThePushes() throws Exception {
        String token = deviceToken();
        // The token exists before sign-in, so it can be matched against the pushes that follow.
        assertFalse(token.isEmpty());
        signIn(me.getString("email"), me.getString("password"));

        message("Hello");
        // The push for the friend's message is filed under this device's token and names the
        // signed-in member as its user.
        assertEquals(me.getString("_id"), lastOutbox("push", token).getString("user_id"));
    }

    @Test
    public void chatPushNotifiesAndOpensTheChatUnlessTheChatIsOnTop() throws Exception {
        String token = deviceToken();
        signIn(me.getString("email"), me.getString("password"));

        message("Are you free tonight?");
        JSONObject push = lastOutbox("push", token);
        deliver(push);
        Notification shown = notification();
        assertEquals("Arjun Test", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Are you free tonight?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The launcher badge gets the count the server put in the push.
        assertEquals(push.getJSONObject("data").getInt("badge"), badge());

        // Sending the PendingIntent starts the activity on the application, so the started intent
        // is read from the app.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Arjun Test", ((TextView) chat.findViewById(R.id.tv_chatName)).getText().toString());

        // Makes the shadow ActivityManager report the chat as the top task, so the second message
        // arrives while that chat is on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = chat.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // Clears the first notification, so a null below can only mean the second push posted
        // nothing.
        notifications().cancelAll();
        message("Still there?");
        deliver(lastOutbox("push", token));
        assertNull(notification());
    }

    @Test
    public void otherPushNotifiesToOpenMainAndSetsOrClearsTheBadge() throws Exception {
        String token = deviceToken();
        signIn(me.getString("email"), me.getString("password"));

        // A connection request from the friend is a non-chat push, and its notification text comes
        // from pn_body.
        api("connection", "sendConnectRequest", "user_id", friend.getString("_id"), "connectId", me.getString("_id"));
        JSONObject push = lastOutbox("push", token);
        deliver(push);
        Notification shown = notification();
        assertEquals("Arjun Test", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(push.getJSONObject("data").getString("pn_body"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(push.getJSONObject("data").getInt("badge"), badge());
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        api("notification", "getNotificationList", "user_id", me.getString("_id"));
        api("notification", "saveMobileNotificationSetting", "user_id", me.getString("_id"),
                "internal_notification", "0", "email_setting", "1", "push_setting", "1");
        // Withdrawing the request lets the same request be sent again after in-app notifications
        // are switched off. That push carries a badge of "0", and delivering it sets the launcher
        // badge to 0.
        api("connection", "cancelSentRequest", "user_id", friend.getString("_id"), "connect_id", me.getString("_id"));
        api("connection", "sendConnectRequest", "user_id", friend.getString("_id"), "connectId", me.getString("_id"));
        push = lastOutbox("push", token);
        assertEquals("0", push.getJSONObject("data").getString("badge"));
        deliver(push);
        assertEquals(0, badge());
    }

    /** The friend's device sends this member a chat message through the server. */
    private void message(String text) throws Exception {
        api("socket", "socketRequest", "sender_user_id", friend.getString("_id"), "receiver_user_id", me.getString("_id"),
                "message", text, "broadcast_type", "receive_message");
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Reads the notification posted under id 101, or null when none is there.
     */
    private Notification notification() {
        return shadowOf(notifications()).getNotification(101);
    }

    /** The count of the last badge update that the launcher was sent. */
    private int badge() {
        // Walks the broadcasts newest first and returns the first badge update found. Returns -1
        // when there is none, or when that update lacks badge_count.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }
}
