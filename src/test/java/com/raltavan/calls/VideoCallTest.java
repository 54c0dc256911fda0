/*
 * Tests the video-call screens in both directions between two connected members. VideoCalling
 * rings when this member calls from a chat, AcceptRejectVideoCall rings when the friend calls, and
 * either leads into VideoChat on an OpenTok session. Each side's signals are sent through the
 * server's socketRequest API, read back from the push outbox by device token, and handed to the
 * app with deliver, while this device runs the real activities. Screens that finish themselves are
 * then driven through destroy by close, after which ringer changes are checked to be undone.
 */
package com.raltavan.calls;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.AcceptRejectVideoCall;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.VideoCalling;
import com.raltavan.fragment.MessageFragment;
import com.raltavan.opentok.OpenTokConfig;
import com.raltavan.opentok.VideoChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.deliver;
import static com.raltavan.TestSupport.deviceToken;
import static com.raltavan.TestSupport.lastOutbox;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.settle;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    private JSONObject me;
    private JSONObject friend;
    private String friendToken;
    private String myToken;
    /**
     * Every MediaPlayer the app creates, in creation order, so assertRinging can check the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts each test with a nonzero ring-stream volume.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Gives every data source a 30000 ms duration, so the shadow player can prepare and start
        // the ringtone file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        me = newMember("Vidya", "2");
        friend = newMember("Kabir", "1");
        // A request followed by an acceptance makes the two members connected before any test
        // runs.
        api("connection", "sendConnectRequest", "user_id", id(friend), "connectId", id(me));
        api("connection", "ConnectionResponse", "user_id", id(me), "connect_id", id(friend), "status", "1");
        // Built from the friend's id, giving the outbox a key for pushes to the friend.
        friendToken = "device-" + id(friend);
        // The friend's message carries friendToken as the friend's device token. It also creates
        // the single conversation that openChat waits for in the message list.
        api("socket", "socketRequest", "sender_user_id", id(friend), "receiver_user_id", id(me), "message", "Call me",
                "broadcast_type", "receive_message", "device_token", friendToken);
        // This device's token, under which pushes to this member are read.
        myToken = deviceToken();
    }

    @Test
    public void videoCallFromChatRingsUntilAcceptedThenOpensVideoChat() throws Exception {
        VideoCalling calling = callFromChat(openChat()).get();
        assertEquals("Kabir Test", ((TextView) calling.findViewById(R.id.tv_name)).getText().toString());
        assertRinging();
        // The call request pushed to the friend names this member as sender.
        JSONObject call = lastOutbox("push", friendToken).getJSONObject("data");
        assertEquals("calling", call.getString("type"));
        assertEquals(id(me), call.getString("sender_user_id"));

        // Accepting passes the same session to VideoChat through the messageBody extra, and the
        // calling screen finishes itself.
        friendSends("accept", call);
        Intent next = nextStarted(calling);
        assertEquals(VideoChat.class.getName(), next.getComponent().getClassName());
        assertEquals(call.getString("session_id"), new JSONObject(next.getStringExtra("messageBody")).getString("session_id"));
        assertTrue(calling.isFinishing());
    }

    @Test
    public void outgoingCallEndsByEndButtonTimeoutOrReject() throws Exception {
        ChatActivity chat = openChat();
        // Set before calling, so the check after hanging up shows the screen put vibrate mode
        // back.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        ActivityController<VideoCalling> calling = callFromChat(chat);
        JSONObject call = lastOutbox("push", friendToken).getJSONObject("data");
        calling.get().findViewById(R.id.btn_end_call).performClick();
        close(calling);
        // Hanging up tells the friend with a call_cut_request.
        assertEquals("call_cut_request", lastOutbox("push", friendToken).getJSONObject("data").getString("type"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        // An accept that arrives after hanging up must start nothing.
        friendSends("accept", call);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(calling.get()).getNextStartedActivity());

        calling = callFromChat(chat);
        // The timeout is read in seconds from the intent that started the screen. Idling one
        // second short shows no toast, and the final second produces it; with an extra of 30, the
        // toast appears at 30 seconds, not 29. The null check relies on no toast earlier in this
        // test.
        long timeout = calling.getIntent().getLongExtra("video_call_timeout", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(timeout - 1));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("User is not answering your call.", ShadowToast.getTextOfLatestToast().trim());
        close(calling);
        // A timed-out call is reported to the friend as not_available.
        assertEquals("not_available", lastOutbox("push", friendToken).getJSONObject("data").getString("type"));

        calling = callFromChat(chat);
        // A reject from the friend shows the busy toast and finishes the calling screen.
        friendSends("reject", lastOutbox("push", friendToken).getJSONObject("data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User is busy to take the call.", ShadowToast.getTextOfLatestToast());
        assertTrue(calling.get().isFinishing());
    }

    @Test
    public void incomingCallShowsCallerAndAcceptOpensVideoChat() throws Exception {
        signIn(me.getString("email"), me.getString("password"));
        // ring returns the incoming screen built from the intent the push started.
        AcceptRejectVideoCall incoming = ring().get();
        assertEquals("Kabir Test", ((TextView) incoming.findViewById(R.id.tv_name)).getText().toString());
        assertRinging();

        incoming.findViewById(R.id.btn_accpet).performClick();
        assertEquals(VideoChat.class.getName(), nextStarted(incoming).getComponent().getClassName());
        assertTrue(incoming.isFinishing());
        // Accepting is sent to the friend with this member as sender.
        JSONObject answer = lastOutbox("push", friendToken).getJSONObject("data");
        assertEquals("accept", answer.getString("type"));
        assertEquals(id(me), answer.getString("sender_user_id"));
    }

    @Test
    public void incomingCallRejectedByButtonOrBackOpensMain() throws Exception {
        signIn(me.getString("email"), me.getString("password"));
        // Silent mode is set before ringing. This lets the incoming screen be seen switching to
        // normal while it rings and back to silent once closed.
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<AcceptRejectVideoCall> ringing = ring();
        AcceptRejectVideoCall incoming = ringing.get();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        incoming.findViewById(R.id.btn_reject).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(incoming).getComponent().getClassName());
        assertTrue(incoming.isFinishing());
        assertEquals("reject", lastOutbox("push", friendToken).getJSONObject("data").getString("type"));
        close(ringing);
        // Restoration is observed only after close has destroyed the screen.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        incoming = ring().get();
        // Back acts like the reject button: MainActivity opens and the friend gets a reject.
        incoming.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(incoming).getComponent().getClassName());
        assertEquals("reject", lastOutbox("push", friendToken).getJSONObject("data").getString("type"));
    }

    @Test
    public void incomingCallClosesOnCutOrNotAvailablePush() throws Exception {
        signIn(me.getString("email"), me.getString("password"));
        // Both hang-up signals from the caller end the incoming screen the same way, with the same
        // toast.
        for (String type : new String[]{"call_cut_request", "not_available"}) {
            AcceptRejectVideoCall incoming = ring().get();
            // The call data is read from this device's outbox, since ring's push went to myToken.
            friendSends(type, lastOutbox("push", myToken).getJSONObject("data"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Call ended.", ShadowToast.getTextOfLatestToast());
            assertTrue(incoming.isFinishing());
        }
    }

    @Test
    public void videoChatConnectsPublishesShowsTheOtherPartyAndEnds() throws Exception {
        signIn(me.getString("email"), me.getString("password"));
        AcceptRejectVideoCall incoming = ring().get();
        JSONObject call = lastOutbox("push", myToken).getJSONObject("data");
        incoming.findViewById(R.id.btn_accpet).performClick();
        ActivityController<VideoChat> video = Robolectric.buildActivity(VideoChat.class, nextStarted(incoming)).setup();
        FrameLayout mine = video.get().findViewById(R.id.publisher_container);
        FrameLayout theirs = video.get().findViewById(R.id.subscriber_container);
        // A child in the publisher container shows this side's camera view was added.
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals(call.getString("session_id"), AppController.mSession.getSessionId());

        List<Stream> seenByFriend = new ArrayList<>();
        // A second OpenTok session in the test joins as the friend. The subscriber container gets
        // a child when this side shows the friend's stream, and seenByFriend shows the friend
        // received this side's stream.
        Session friendSession = friendJoins(call, seenByFriend);
        waitFor(() -> theirs.getChildCount() == 1 && seenByFriend.size() == 1);
        // A chat push during the call must leave OpenTokConfig holding this call's session id,
        // token and encId.
        api("socket", "socketRequest", "sender_user_id", id(friend), "receiver_user_id", id(me), "message", "Can you hear me?",
                "broadcast_type", "receive_message", "device_token", friendToken);
        deliver(lastOutbox("push", myToken));
        assertEquals(Arrays.asList(call.getString("session_id"), call.getString("token"), call.getString("encId")),
                Arrays.asList(OpenTokConfig.SESSION_ID, OpenTokConfig.TOKEN, OpenTokConfig.API_KEY));

        video.get().findViewById(R.id.btn_end_call).performClick();
        close(video);
        // Ending from VideoChat sends call_cut_request with the same video_call_id.
        JSONObject cut = lastOutbox("push", friendToken).getJSONObject("data");
        assertEquals("call_cut_request", cut.getString("type"));
        assertEquals(call.getString("video_call_id"), cut.getString("video_call_id"));
        // Disconnects the friend's session so it does not outlast the test.
        friendSession.disconnect();
    }

    @Test
    public void cutPushEndsTheCallersVideoChatWithoutTimeoutHangUp() throws Exception {
        ActivityController<VideoCalling> calling = callFromChat(openChat());
        JSONObject call = lastOutbox("push", friendToken).getJSONObject("data");
        friendSends("accept", call);
        ActivityController<VideoChat> video = Robolectric.buildActivity(VideoChat.class, nextStarted(calling.get())).setup();
        // Waits until the shared session is this call's and connected, so the cut below has a
        // connection to drop.
        waitFor(() -> AppController.mSession != null && call.optString("session_id").equals(AppController.mSession.getSessionId())
                && AppController.mSession.getConnection() != null);
        Session session = AppController.mSession;
        // Runs past the calling screen's full timeout. The last push to the friend is still the
        // call request, so no not_available was sent once the call was accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(calling.getIntent().getLongExtra("video_call_timeout", 0)));
        settle();
        assertEquals("calling", lastOutbox("push", friendToken).getJSONObject("data").getString("type"));

        friendSends("call_cut_request", call);
        // The cut push disconnects the session VideoChat was using.
        assertNull(session.getConnection());
        close(video);
    }

    private static String id(JSONObject member) throws Exception {
        return member.getString("_id");
    }

    private ChatActivity openChat() throws Exception {
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        main.findViewById(R.id.rl_message).performClick();
        // A one-element array lets the lambda below hand the list back, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // Waits for the message fragment to show exactly one row, the conversation setUp created.
        waitFor(() -> AppController.fragment instanceof MessageFragment && AppController.fragment.getView() != null
                && (list[0] = AppController.fragment.getView().findViewById(R.id.recycler_view)).getChildCount() == 1);
        list[0].getChildAt(0).findViewById(R.id.rl_backgroun).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(main)).setup().get();
        // The chat is ready once its session is connected and its id contains this member's id.
        waitFor(() -> AppController.mSession_chat != null && AppController.mSession_chat.getConnection() != null
                && AppController.mSession_chat.getSessionId().contains(me.optString("_id")));
        return chat;
    }

    private ActivityController<VideoCalling> callFromChat(ChatActivity chat) {
        chat.findViewById(R.id.img_three_dot).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(R.id.menu_video_call);
        assertTrue(item.isVisible());
        // The menu item's action is run through the click listener the shadow popup recorded.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Intent next = nextStarted(chat);
        assertEquals(VideoCalling.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VideoCalling.class, next).setup();
    }

    /** The friend's device calls this member through the server; the host delivers the push, which opens the incoming-call screen. */
    private ActivityController<AcceptRejectVideoCall> ring() throws Exception {
        // A fresh session from the server supplies the session_id, token and encId that the call
        // request carries.
        JSONObject session = api("chat", "create_session", "user_id", id(me), "auth_id", id(friend)).getJSONObject("result");
        api("socket", "socketRequest", "type", "calling", "broadcast_type", "video_calling_request",
                "sender_name", friend.getString("full_name"), "sender_user_id", id(friend), "receiver_user_id", id(me),
                "broadcast_to", id(me), "receiver_name", me.getString("full_name"), "session_id", session.getString("session_id"),
                "token", session.getString("token"), "encId", session.getString("encId"),
                "sender_device_type", "Android", "sender_device_token", myToken, "device_token", friendToken);
        deliver(lastOutbox("push", myToken));
        // The push starts the screen from the application rather than from an activity, so the
        // intent is read there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcceptRejectVideoCall.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AcceptRejectVideoCall.class, next).setup();
    }

    /** The friend's device answers or hangs up the call through the server; the host delivers the push here. */
    private void friendSends(String type, JSONObject call) throws Exception {
        // Copies the call's identifiers so the signal refers to the same call.
        api("socket", "socketRequest", "type", type, "broadcast_type", "video_calling_request", "sender_user_id", id(friend),
                "sender_name", friend.getString("full_name"), "receiver_user_id", id(me), "broadcast_to", id(me),
                "video_call_id", call.getString("video_call_id"), "session_id", call.getString("session_id"),
                "encId", call.getString("encId"), "token", call.getString("token"), "device_token", friendToken);
        deliver(lastOutbox("push", myToken));
    }

    /** The friend's device joins the call's OpenTok session and publishes its camera. */
    private Session friendJoins(JSONObject call, List<Stream> streamsSeen) throws Exception {
        // The friend's own token comes from a separate create_session call. The session joined is
        // the call's, with encId passed in the builder's API-key position.
        JSONObject own = api("chat", "create_session", "user_id", id(me), "auth_id", id(friend)).getJSONObject("result");
        Session session = new Session.Builder(RuntimeEnvironment.getApplication(), call.getString("encId"), call.getString("session_id")).build();
        session.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session s) {
            }

            public void onDisconnected(Session s) {
            }

            public void onStreamReceived(Session s, Stream stream) {
                streamsSeen.add(stream);
            }

            public void onStreamDropped(Session s, Stream stream) {
            }

            public void onError(Session s, OpentokError error) {
            }
        });
        // Connects with the friend's token and publishes a camera stream; the listener only
        // records streams the friend receives.
        session.connect(own.getString("token"));
        session.publish(new Publisher.Builder(RuntimeEnvironment.getApplication()).build());
        return session;
    }

    private static AudioManager audio() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    }

    private void assertRinging() {
        // The ringtone is expected at notificationtune.mp3 inside a folder named after the app on
        // external storage.
        File tune = new File(Environment.getExternalStorageDirectory() + "/" + RuntimeEnvironment.getApplication().getString(R.string.app_name), "notificationtune.mp3");
        // Only the newest player is checked, so earlier ringtones in the same test do not matter.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(tune)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** Once the screen has finished itself, the host ends it. */
    private static void close(ActivityController<?> controller) {
        // Waits until the activity has finished itself, then runs pause, stop and destroy as the
        // system would, so cleanup in those callbacks happens before the next assertion.
        waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();
    }
}
