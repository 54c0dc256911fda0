/*
 * Robolectric tests for the messages list (MessageFragment inside MainActivity) and the one-to-one
 * ChatActivity, run against data seeded through TestSupport.api. Each test creates fresh members
 * and seeds messages and friendships with the say and friends helpers. It then signs in through
 * the UI with openMessages or openChat and polls view state with waitFor. Results are
 * cross-checked by querying the same api for conversations, history and blocked users. The list,
 * current fragment and chat Session are read from static fields on AppController, so that state is
 * shared between the app and the test.
 */
package com.raltavan.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.opentok.android.Session;
import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.TestSupport;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.BlockUsers;
import com.raltavan.fragment.MessageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner lets real Android views, the main looper and shadows of dialogs, popups
 * and toasts work inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Matches relative times such as "3 minutes ago" or "1 hour ago"; the optional s allows
     * singular and plural, and matches() needs the whole text to fit, so "just now" fails it.
     */
    private static final String AGO = "\\d+ (year|month|week|day|hour|minute|second)s? ago";

    @Test
    public void listShowsOneRowPerPartnerAndOpensChat() throws Exception {
        JSONObject a = TestSupport.newMember("Asha", "2"), b = TestSupport.newMember("Bala", "1"), c = TestSupport.newMember("Chetan", "1");
        // Order matters: Bala's two messages to Asha come after Asha's message to Chetan, so Bala
        // is the most recent partner and is expected in row 0.
        say(a, c, "Hi Chetan");
        say(b, a, "Hello");
        say(b, a, "Are you there?");
        // Logging Chetan out is what should give his row the offline drawable, while Bala's row
        // shows the online one.
        api("user", "logOutMobile", "user_id", c.getString("_id"));
        MainActivity main = openMessages(a);
        RecyclerView list = listOnScreen();
        // Two rows, not three, because the two messages from Bala belong to a single partner row.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Bala Test", text(first, R.id.tv_name));
        assertTrue(text(first, R.id.tv_few_hours).matches(AGO));
        // The badge reads "2" for Bala's two messages; Chetan's row is expected to hide the badge
        // because he sent Asha nothing.
        assertEquals("2", text(first, R.id.tv_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_count).getVisibility());
        // Drawables loaded from the same resource share one ConstantState, so comparing those with
        // assertSame checks which resource the background came from.
        assertSame(drawable(R.drawable.online), first.findViewById(R.id.tv_online_offline).getBackground().getConstantState());
        assertEquals("Chetan Test", text(second, R.id.tv_name));
        assertEquals(View.GONE, second.findViewById(R.id.tv_count).getVisibility());
        assertSame(drawable(R.drawable.offline), second.findViewById(R.id.tv_online_offline).getBackground().getConstantState());

        // Tapping the row container should start ChatActivity; the started intent is read back
        // from main so its extras can be checked without building the chat screen.
        second.findViewById(R.id.rl_backgroun).performClick();
        Intent chat = TestSupport.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(c.getString("_id"), chat.getStringExtra("_id"));
        assertEquals("Chetan Test", chat.getStringExtra("full_name"));
    }

    @Test
    public void noConversationsShowsServerMessageUntilRefreshed() throws Exception {
        JSONObject a = TestSupport.newMember("Anil", "1"), b = TestSupport.newMember("Bina", "2");
        MainActivity main = TestSupport.signIn(a.getString("email"), a.getString("password"));
        TestSupport.settle();
        // Opens messages through ll_inbox and waits only for the fragment view, because no list
        // rows are expected yet.
        main.findViewById(R.id.ll_inbox).performClick();
        waitFor(() -> AppController.fragment instanceof MessageFragment && AppController.fragment.getView() != null);
        TextView none = AppController.fragment.getView().findViewById(R.id.tv_nodatafound);
        // The trailing newline is part of the expected text.
        waitFor(() -> text(none).equals("No messages found.\n"));
        assertEquals(View.VISIBLE, none.getVisibility());

        say(b, a, "Namaste");
        // Bina's message exists only after the empty screen has loaded, so the tv_refresh click is
        // what has to bring her row in and hide the empty message.
        main.tv_refresh.performClick();
        RecyclerView list = listOnScreen();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Bina Test", text(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void listReloadsEveryTenSecondsWhileMessagesIsTheCurrentScreen() throws Exception {
        JSONObject a = TestSupport.newMember("Amit", "1"), b = TestSupport.newMember("Bindu", "2"), c = TestSupport.newMember("Chitra", "2");
        say(b, a, "Hello");
        MainActivity main = openMessages(a);
        MessageFragment messages = (MessageFragment) AppController.fragment;
        RecyclerView list = listOnScreen();
        // Chitra writes after the screen has loaded, so her row can only appear through the
        // periodic reload.
        say(c, a, "Hi there");
        // Advancing main-looper time by ten seconds lets the scheduled reload run; Chitra, now the
        // newest sender, takes row 0.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Chitra Test", text(list.getChildAt(0), R.id.tv_name));

        // Opening connections replaces MessageFragment as the current fragment.
        main.findViewById(R.id.rl_connection).performClick();
        waitFor(() -> !(AppController.fragment instanceof MessageFragment));
        // The adapter is captured after leaving; once mTimer1 is null, assertSame checks that no
        // later reload swapped in another adapter.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        waitFor(() -> messages.mTimer1 == null);
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void blockFromRowMenuRemovesPartner() throws Exception {
        JSONObject a = TestSupport.newMember("Arun", "1"), b = TestSupport.newMember("Bhavna", "2"), c = TestSupport.newMember("Charu", "2");
        say(c, a, "Hi");
        // Bhavna writes last, so she is row 0 and is the partner being blocked.
        say(b, a, "Hello");
        openMessages(a);
        RecyclerView list = listOnScreen();
        list.getChildAt(0).findViewById(R.id.iv_three_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the shadow's click listener with item R.id.one acts as choosing that menu entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.one));
        Dialog reason = ShadowDialog.getLatestDialog();
        // With the reason field empty, the first press must be refused with a toast and leave the
        // dialog open.
        reason.findViewById(R.id.yes_btn).performClick();
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.et_block_user)).setText("Rude messages");
        reason.findViewById(R.id.yes_btn).performClick();
        // Waits for both the reason dialog to close and the adapter to drop to one row, since the
        // block finishes asynchronously.
        waitFor(() -> !reason.isShowing() && list.getAdapter().getItemCount() == 1);
        assertEquals("Bhavna Test has been blocked.\n", text(messageDialog().findViewById(R.id.msg_txt)));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Charu Test", text(list.getChildAt(0), R.id.tv_name));

        // Cross-checks on the server: Bhavna is Arun's blocked user and only one conversation is
        // left.
        JSONArray blocked = api("connection", "getBlockedUser", "user_id", a.getString("_id")).getJSONArray("result");
        assertEquals(b.getString("_id"), blocked.getJSONObject(0).getString("blocked_user_id"));
        assertEquals(1, conversations(a).length());
    }

    @Test
    public void chatShowsHistoryOnBothSidesAndConnectsTheSession() throws Exception {
        JSONObject a = TestSupport.newMember("Aditi", "2"), b = TestSupport.newMember("Bharat", "1");
        // They are made friends before seeding, and Aditi's message comes first, so her bubble is
        // row 0 and Bharat's reply row 1.
        friends(a, b);
        say(a, b, "Good morning");
        say(b, a, "Morning!");
        ChatActivity chat = openChat(a, 0);
        assertEquals("Bharat Test", text(chat.findViewById(R.id.tv_chatName)));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        View mine = list.getChildAt(0), theirs = list.getChildAt(1);
        // Own messages use the right-hand layout with the left one hidden; the partner's messages
        // use the left-hand layout.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_main_right).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_main_left).getVisibility());
        assertEquals("Good morning", text(mine, R.id.tv_message_right));
        assertTrue(text(mine, R.id.tv_time_right).matches(AGO));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.ll_main_left).getVisibility());
        assertEquals("Morning!", text(theirs, R.id.tv_message_left));
        assertTrue(text(theirs, R.id.tv_time_left).matches(AGO));

        // The test expects create_session for this pair, with Bharat as auth_id, to report the
        // same session id the chat screen joined in AppController.mSession_chat.
        JSONObject session = api("chat", "create_session", "auth_id", b.getString("_id"), "user_id", a.getString("_id")).getJSONObject("result");
        assertEquals(session.getString("session_id"), AppController.mSession_chat.getSessionId());
        assertTrue(AppController.mSession_chat.getConnection() != null);
        // The send bar is visible here, unlike in the blocked and non-friend tests further down.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_send).getVisibility());
    }

    @Test
    public void sentMessageIsStoredShownAndPushed() throws Exception {
        JSONObject a = TestSupport.newMember("Akash", "1"), b = TestSupport.newMember("Bela", "2");
        friends(a, b);
        // A token unique to Bela lets lastOutbox find the push meant for her device.
        String token = "device-" + b.getString("_id");
        api("user", "login", "username", b.getString("email"), "password", b.getString("password"), "device_token", token);
        say(b, a, "Hi");
        ActivityController<ChatActivity> controller = chatController(a, 0);
        ChatActivity chat = controller.get();
        // Pausing and resuming and then waiting for the session again checks that sending still
        // works after the activity comes back to the foreground.
        controller.pause().resume();
        waitForSession();

        EditText input = chat.findViewById(R.id.et_typeMessage);
        input.setText("See you at six");
        chat.findViewById(R.id.img_send).performClick();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Two items means Bela's "Hi" plus the new message; the cleared input shows the send went
        // through.
        waitFor(() -> input.getText().length() == 0 && list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("See you at six", text(list.getChildAt(1), R.id.tv_message_right));
        // A message just sent shows "just now" rather than the AGO form.
        assertEquals("just now", text(list.getChildAt(1), R.id.tv_time_right));

        // From Bela's side, row 0 should point to Akash, carry the new text and count one unread
        // message.
        JSONObject row = conversations(b).getJSONObject(0);
        assertEquals(a.getString("_id"), row.getString("_id"));
        assertEquals("See you at six", row.getString("message"));
        assertEquals("1", row.getString("unread_messages"));
        JSONArray history = history(b, a);
        assertEquals("See you at six", history.getJSONObject(history.length() - 1).getString("message"));
        // The push for Bela's token must have type "message" and the text as pn_body.
        JSONObject push = TestSupport.lastOutbox("push", token).getJSONObject("data");
        assertEquals("message", push.getString("type"));
        assertEquals("See you at six", push.getString("pn_body"));
    }

    @Test
    public void messageFromPartnerAppearsLiveAndIsMarkedRead() throws Exception {
        JSONObject a = TestSupport.newMember("Alok", "1"), b = TestSupport.newMember("Bindu", "2");
        friends(a, b);
        say(b, a, "Hi");
        ChatActivity chat = openChat(a, 0);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        JSONObject s = api("chat", "create_session", "auth_id", b.getString("_id"), "user_id", a.getString("_id")).getJSONObject("result");
        // The partner joins the same chat session as a separate Session, built from the encId,
        // session_id and token the api returns.
        Session partner = new Session.Builder(RuntimeEnvironment.getApplication(), s.getString("encId"), s.getString("session_id")).build();
        partner.connect(s.getString("token"));
        // The message is also stored through say, so the server counts it as unread before any
        // signal arrives.
        say(b, a, "Call me later");
        assertEquals("1", conversations(a).getJSONObject(0).getString("unread_messages"));

        // A "msg" signal whose JSON fields mirror the stored message; the screen should add it
        // live as a left-hand bubble.
        partner.sendSignal("msg", new JSONObject().put("sender_user_id", b.getString("_id")).put("receiver_user_id", a.getString("_id"))
                .put("video_call_id", "").put("message", "Call me later").put("image", "").put("created", "just now")
                .put("full_name", "Alok Test").toString());
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ll_main_left).getVisibility());
        assertEquals("Call me later", text(list.getChildAt(1), R.id.tv_message_left));
        // Receiving the signal should make the chat mark the conversation read, so the unread
        // count is polled until it reads "0".
        waitFor(() -> unread(a).equals("0"));
        // Disconnects the partner session opened in this test.
        partner.disconnect();
    }

    @Test
    public void badWordsAreFilteredOutOfASentMessage() throws Exception {
        JSONObject a = TestSupport.newMember("Ajay", "1"), b = TestSupport.newMember("Bhumi", "2");
        friends(a, b);
        say(b, a, "Hi");
        ChatActivity chat = openChat(a, 0);
        ((EditText) chat.findViewById(R.id.et_typeMessage)).setText("Do not be Stupid");
        chat.findViewById(R.id.img_send).performClick();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // "Stupid" is masked with six asterisks, one per letter, in both the shown bubble and the
        // stored history.
        assertEquals("Do not be ******", text(list.getChildAt(1), R.id.tv_message_right));
        JSONArray history = history(b, a);
        assertEquals("Do not be ******", history.getJSONObject(history.length() - 1).getString("message"));
    }

    @Test
    public void deletingTheConversationEmptiesTheHistory() throws Exception {
        JSONObject a = TestSupport.newMember("Amit", "1"), b = TestSupport.newMember("Bansi", "2");
        friends(a, b);
        say(b, a, "Hi");
        say(a, b, "Hello");
        ChatActivity chat = openChat(a, 0);
        // Opens the chat's three-dot popup and chooses the delete item.
        menu(chat, R.id.menu_delete_conversation);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> !confirm.isShowing());
        assertEquals("The conversation has been deleted.\n", ShadowToast.getTextOfLatestToast());
        // After deletion the adapter is empty, the no-data view shows and the server history for
        // the pair is empty too.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_nodatafound).getVisibility());
        assertEquals(0, history(a, b).length());
    }

    @Test
    public void reportAndBlockFromTheChatMenu() throws Exception {
        JSONObject a = TestSupport.newMember("Anand", "1"), b = TestSupport.newMember("Bhanu", "2");
        friends(a, b);
        say(b, a, "Hi");
        ChatActivity chat = openChat(a, 0);
        menu(chat, R.id.menu_report_abuse);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.et_block_user)).setText("Spam");
        report.findViewById(R.id.yes_btn).performClick();
        // Waits until the latest showing message dialog is no longer the report dialog, that is,
        // until a result dialog replaces it or the report dialog closes.
        waitFor(() -> messageDialog() != report);
        assertEquals("Thank you. Your report about Bhanu Test has been sent to our team.",
                text(messageDialog().findViewById(R.id.msg_txt)).trim());

        // Blocking from the chat menu also refuses an empty reason with a toast before accepting
        // "Spam".
        menu(chat, R.id.menu_block);
        Dialog block = ShadowDialog.getLatestDialog();
        block.findViewById(R.id.yes_btn).performClick();
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
        ((EditText) block.findViewById(R.id.et_block_user)).setText("Spam");
        block.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> messageDialog() != block);
        Dialog done = messageDialog();
        assertEquals("Bhanu Test has been blocked.", text(done.findViewById(R.id.msg_txt)).trim());
        // Confirming the result dialog should finish the chat and start MainActivity; that intent
        // is built into a fresh MainActivity that must open BlockUsers.
        done.findViewById(R.id.yes_btn).performClick();
        Intent next = TestSupport.nextStarted(chat);
        assertTrue(chat.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> AppController.fragment instanceof BlockUsers);
        assertEquals("BLOCKED USERS", MainActivity.tv_title.getText().toString());
        RecyclerView list = listOnScreen();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Bhanu Test", text(list.getChildAt(0), R.id.tv_name));
        assertEquals(b.getString("_id"), api("connection", "getBlockedUser", "user_id", a.getString("_id"))
                .getJSONArray("result").getJSONObject(0).getString("blocked_user_id"));
    }

    @Test
    public void blockByThePartnerHidesTheSendBarOnTheNextCheck() throws Exception {
        JSONObject a = TestSupport.newMember("Arjun", "1"), b = TestSupport.newMember("Bhakti", "2");
        friends(a, b);
        say(b, a, "Hi");
        ChatActivity chat = openChat(a, 0);
        // Menu items are checked by position: items 0, 2 and 3 are visible while the pair can
        // still message each other.
        assertTrue(menuVisible(chat, 0) && menuVisible(chat, 2) && menuVisible(chat, 3));
        // The block is made on the server by Bhakti, so the open chat screen is not told about it
        // directly.
        api("connection", "blockUser", "user_id", b.getString("_id"), "blocked_user_id", a.getString("_id"), "reason", "No");

        ((EditText) chat.findViewById(R.id.et_typeMessage)).setText("Why?");
        // Sending now is refused with a snackbar, yet the send bar stays until the periodic check
        // runs.
        chat.findViewById(R.id.img_send).performClick();
        waitFor(() -> snackbar(chat) != null);
        assertEquals("You can't send messages to this member.\n", snackbar(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_send).getVisibility());
        // Five seconds of looper time let that check run; it should hide the send bar and items 0,
        // 2 and 3, leaving item 1.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        waitFor(() -> chat.findViewById(R.id.rl_send).getVisibility() == View.GONE);
        assertFalse(menuVisible(chat, 0) || menuVisible(chat, 2) || menuVisible(chat, 3));
        assertTrue(menuVisible(chat, 1));
    }

    @Test
    public void chatWithANonFriendOrADeletedMemberHasNoSendBar() throws Exception {
        JSONObject a = TestSupport.newMember("Ashok", "1"), b = TestSupport.newMember("Barkha", "2"), c = TestSupport.newMember("Chhaya", "2");
        // Chhaya writes and then deletes her account; Barkha is never made a friend and writes
        // later, so row order matches the names array.
        say(c, a, "Bye");
        api("user", "deleteAccount", "user_id", c.getString("_id"), "delete_reason", "Leaving");
        say(b, a, "Hello stranger");
        MainActivity main = openMessages(a);
        RecyclerView list = listOnScreen();
        String[] names = {"Barkha Test", "Chhaya Test"};
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.rl_backgroun).performClick();
            // Each chat is built from the intent the row tap started and settled before its header
            // and send bar are checked.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, TestSupport.nextStarted(main)).setup().get();
            TestSupport.settle();
            assertEquals(names[i], text(chat.findViewById(R.id.tv_chatName)));
            assertEquals(View.GONE, chat.findViewById(R.id.rl_send).getVisibility());
            assertFalse(menuVisible(chat, 0) || menuVisible(chat, 2) || menuVisible(chat, 3));
        }
    }

    /**
     * Seeds a message through socket/socketRequest, broadcast to the receiver as receive_message,
     * and fails with the full response if the status is not "success".
     */
    private static void say(JSONObject from, JSONObject to, String text) throws Exception {
        JSONObject r = api("socket", "socketRequest", "sender_user_id", from.getString("_id"), "receiver_user_id", to.getString("_id"),
                "broadcast_to", to.getString("_id"), "broadcast_type", "receive_message", "message", text);
        assertEquals(r.toString(), "success", r.getString("status"));
        // The short pause spaces consecutive messages in time, which the tests that depend on row
        // order rely on.
        Thread.sleep(5);
    }

    /**
     * a sends a connect request and b accepts with status "1"; only the acceptance response is
     * checked.
     */
    private static void friends(JSONObject a, JSONObject b) throws Exception {
        api("connection", "sendConnectRequest", "user_id", a.getString("_id"), "connectId", b.getString("_id"));
        JSONObject r = api("connection", "ConnectionResponse", "user_id", b.getString("_id"), "connect_id", a.getString("_id"), "status", "1");
        assertEquals(r.toString(), "success", r.getString("status"));
    }

    /**
     * Conversation rows for the member as the server returns them; the tests read row 0 as the
     * most recent partner.
     */
    private static JSONArray conversations(JSONObject member) throws Exception {
        return api("chat", "getMessageUsersList", "user_id", member.getString("_id")).getJSONArray("result");
    }

    /**
     * Wraps the checked exceptions from conversations in an AssertionError so it can be called
     * from a waitFor condition lambda.
     */
    private static String unread(JSONObject member) {
        try {
            return conversations(member).getJSONObject(0).getString("unread_messages");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * History as seen by me: auth_id is me and user_id is the partner.
     */
    private static JSONArray history(JSONObject me, JSONObject other) throws Exception {
        return api("chat", "getAllMessages", "auth_id", me.getString("_id"), "user_id", other.getString("_id")).getJSONArray("result");
    }

    /**
     * Signs in, taps rl_message and waits until every adapter item is laid out as a child, so
     * callers can index rows with getChildAt.
     */
    private static MainActivity openMessages(JSONObject member) throws Exception {
        MainActivity main = TestSupport.signIn(member.getString("email"), member.getString("password"));
        TestSupport.settle();
        main.findViewById(R.id.rl_message).performClick();
        waitFor(() -> AppController.fragment instanceof MessageFragment && AppController.fragment.getView() != null);
        RecyclerView list = listOnScreen();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return main;
    }

    private static RecyclerView listOnScreen() {
        // Reads whatever fragment AppController currently holds, so after a screen switch it
        // returns the new screen's list.
        return AppController.fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The latest shown dialog with a message text (the progress HUD has none). */
    private static Dialog messageDialog() {
        // Walks from the newest shown dialog backwards, skipping dismissed ones; null means no
        // dialog with msg_txt is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.msg_txt) != null) return shown.get(i);
        return null;
    }

    /**
     * Opens the messages list, taps the given row and builds ChatActivity from the started intent.
     * It then waits for a connected session and for all history rows to be laid out, so at least
     * one message must already exist.
     */
    private static ActivityController<ChatActivity> chatController(JSONObject member, int row) throws Exception {
        MainActivity main = openMessages(member);
        listOnScreen().getChildAt(row).findViewById(R.id.rl_backgroun).performClick();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, TestSupport.nextStarted(main)).setup();
        waitForSession();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return controller;
    }

    private static ChatActivity openChat(JSONObject member, int row) throws Exception {
        // Same as chatController when the test does not need lifecycle control.
        return chatController(member, row).get();
    }

    private static void waitForSession() {
        // Ready means the session exists and has a connection; settle then runs once that
        // condition holds.
        waitFor(() -> AppController.mSession_chat != null && AppController.mSession_chat.getConnection() != null);
        TestSupport.settle();
    }

    private static void menu(ChatActivity chat, int item) {
        // Each call opens a new popup on the three-dot button and chooses the item with the given
        // id.
        chat.findViewById(R.id.img_three_dot).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static boolean menuVisible(ChatActivity chat, int index) {
        // The popup is opened and dismissed right away; visibility is read by position at the time
        // of the call.
        chat.findViewById(R.id.img_three_dot).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.dismiss();
        return popup.getMenu().getItem(index).isVisible();
    }

    private static String snackbar(ChatActivity chat) {
        // Looks up the design library's snackbar text in the decor view; null means no snackbar is
        // currently shown.
        TextView t = chat.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static Drawable.ConstantState drawable(int id) {
        // Returns the shared ConstantState that the online/offline checks compare against.
        return RuntimeEnvironment.getApplication().getResources().getDrawable(id).getConstantState();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        // Casts to TextView, so passing an id of any other view type throws ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
