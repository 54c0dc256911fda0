/*
 * Covers the dashboard of a signed-in member: the profile header and its counts, the four tabs,
 * the shortcuts to other screens, and the actions on pending requests. Each test builds its server
 * state through api calls and helpers, signs in, then waits until the view pager has its adapter
 * before reading anything. tab selects a page and returns its fragment's view, and row scrolls a
 * page's list so a holder is bound for the position asked. Results are checked both on screen and
 * back on the server.
 */
package com.raltavan.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.adapter.ViewPagerAdapter;
import com.raltavan.fragment.ConnectionTabFragment;
import com.raltavan.fragment.EditProfileFragment;
import com.raltavan.fragment.MessageFragment;
import com.raltavan.fragment.SettingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.drawer;
import static com.raltavan.TestSupport.later;
import static com.raltavan.TestSupport.leaveApp;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.settle;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.signInHosted;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests against the live server, wrapped by the same in-flight rule as the Connections
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void dashboardShowsProfileStatsAndTabs() throws Exception {
        JSONObject me = newMember("Dev", "1");
        String id = me.getString("_id");
        // The profile codes become the Pune line checked below, and the about text shows on tab 0.
        api("user", "updateProfileMobile", "user_id", id, "first_name", "Dev", "last_name", "Test", "about", "I like maps.",
                "country", "c1", "region", "r1", "city", "ct2", "profession", "p1", "interest", "i1", "religion", "rl1");
        // Each of the three extra members produces one of the dashboard's counts: an accepted
        // friend who sends a message, an incoming request and an outgoing request.
        JSONObject friend = newMember("Fay", "2"), asker = newMember("Ada", "2"), asked = newMember("Bob", "1");
        api("connection", "sendConnectRequest", "user_id", friend.getString("_id"), "connectId", id);
        api("connection", "ConnectionResponse", "user_id", id, "connect_id", friend.getString("_id"), "status", "1");
        // Delivers a message from the friend as if sent by socket, giving one unread message and
        // one recent-messages row.
        api("socket", "socketRequest", "sender_user_id", friend.getString("_id"), "receiver_user_id", id,
                "broadcast_type", "receive_message", "message", "Hello Dev");
        api("connection", "sendConnectRequest", "user_id", asker.getString("_id"), "connectId", id);
        api("connection", "sendConnectRequest", "user_id", id, "connectId", asked.getString("_id"));

        MainActivity main = dashboard(me);
        View head = main.findViewById(R.id.main_fragment);
        assertEquals("Dev Test", text(head, R.id.tv_name));
        assertEquals("Engineer, " + me.getString("age") + " Years, Male, Pune, Maharashtra, India", text(head, R.id.tv_address));
        assertEquals("1 Unread Messages", text(head, R.id.tv_UnreadMessage));
        assertEquals("1 Members", text(head, R.id.tv_member));
        assertEquals("1 Invitations", text(head, R.id.tv_sent));
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"ABOUT ME", "RECENT MESSAGES", "PENDING REQUEST", "RECENTLY ADDED"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        assertEquals("I like maps.", text(tab(main, 0), R.id.tv_about));
        View pending = row(tab(main, 2), 0);
        assertEquals("Request to Connect from Ada Test", text(pending, R.id.tv_name));
        // The asker's profile was never filled in, so only age and gender show and the line ends
        // with a comma and space.
        assertEquals(asker.getString("age") + " Years, Female, ", text(pending, R.id.tv_address));
        View added = row(tab(main, 3), 0);
        assertEquals("Fay Test", text(added, R.id.tv_name));
        View talk = row(tab(main, 1), 0);
        assertEquals("Fay Test", text(talk, R.id.tv_name));
        assertEquals("Hello Dev", text(talk, R.id.tv_message));
        // rl_backgroun is the clickable area of a recent-message row; the chat intent must carry
        // the friend's id and full name.
        talk.findViewById(R.id.rl_backgroun).performClick();
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getString("_id"), chat.getStringExtra("_id"));
        assertEquals("Fay Test", chat.getStringExtra("full_name"));
    }

    @Test
    public void emptyListsAndShortcuts() throws Exception {
        JSONObject me = newMember("Eve", "2");
        MainActivity main = dashboard(me);
        // The messages tab uses a different empty text from the two request tabs.
        assertEquals("No records found", noData(tab(main, 1)));
        assertEquals("No data found.", noData(tab(main, 2)));
        assertEquals("No data found.", noData(tab(main, 3)));

        main.findViewById(R.id.ll_inbox).performClick();
        awaitScreen(MessageFragment.class);
        main.onBackPressed();
        // After each back press the pager is awaited again before the next shortcut is clicked.
        dashboard(main);
        main.findViewById(R.id.ll_accepted).performClick();
        // The shortcut shows up as the spinner's selected label on Connections.
        assertEquals("Accepted Requests", connectionsList());
        main.onBackPressed();
        dashboard(main);
        main.findViewById(R.id.ll_sent).performClick();
        assertEquals("Sent Requests", connectionsList());
        main.onBackPressed();
        dashboard(main);
        main.findViewById(R.id.btn_editProfile_dashBorad).performClick();
        awaitScreen(EditProfileFragment.class);
        assertEquals("EDIT PROFILE", MainActivity.tv_title.getText().toString());
    }

    @Test
    public void pendingRequestAcceptRejectAndBlock() throws Exception {
        JSONObject me = newMember("Max", "1");
        String id = me.getString("_id");
        // Rows are read at position 0 each time: every answered request leaves the list, so the
        // next asker moves up.
        JSONObject[] askers = {newMember("Amy", "2"), newMember("Bea", "2"), newMember("Cat", "2")};
        for (JSONObject a : askers) api("connection", "sendConnectRequest", "user_id", a.getString("_id"), "connectId", id);
        MainActivity main = dashboard(me);
        View page = tab(main, 2);

        answer(row(page, 0).findViewById(R.id.btn_accept), "Are you sure, you want to accept request?");
        // This toast ends with a newline, unlike the Connections screen's, which is trimmed.
        assertEquals("You are now connected with Amy Test.\n", ShadowToast.getTextOfLatestToast());
        assertEquals("Request to Connect from Bea Test", text(row(page, 0), R.id.tv_name));
        JSONArray friends = api("connection", "getMyConnections", "user_id", askers[0].getString("_id")).getJSONArray("result");
        // The server side of the accept: the first asker's first connection is this member.
        assertEquals(id, friends.getJSONObject(0).getString("connection_id"));

        answer(row(page, 0).findViewById(R.id.btn_reject), "Are you sure, you want to reject request?");
        assertEquals("Request to Connect from Cat Test", text(row(page, 0), R.id.tv_name));
        // After one accept and one reject, only the third request is left.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        JSONArray rejected = api("connection", "getMyConnectionsRequest", "user_id", askers[1].getString("_id"), "status", "2").getJSONArray("result");
        assertEquals(id, rejected.getJSONObject(0).getString("user_id"));

        row(page, 0).findViewById(R.id.iv_three_dots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the row menu blocks directly with no dialog; the result is awaited on the
        // server.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor(() -> blocked(askers[2], id));
    }

    @Test
    public void pendingRequestVideoPlaysOnlyWhenVerified() throws Exception {
        JSONObject me = newMember("Guy", "1");
        JSONObject asker = newMember("Ivy", "2");
        // Upload happens before the request, so the pending row already has an unverified video.
        upload(asker.getString("_id"));
        api("connection", "sendConnectRequest", "user_id", asker.getString("_id"), "connectId", me.getString("_id"));
        MainActivity main = dashboard(me);
        row(tab(main, 2), 0).findViewById(R.id.img_edit).performClick();
        assertEquals("This video is in verification process.", ShadowToast.getTextOfLatestToast());
        // A toast only; nothing is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Switches to the seeded demo account, which has a pending request carrying a verified
        // video.
        main = signIn("aarav@demo.example", "demo123");
        waitFor(pagerReady(main));
        View page = tab(main, 2);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        View olivia = null;
        // Scans every adapter position; row scrolls each one into view, so rows off screen are
        // also found.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (text(row(page, i), R.id.tv_name).equals("Request to Connect from Olivia Brown")) olivia = row(page, i);
        assertNotNull(olivia);
        olivia.findViewById(R.id.img_edit).performClick();
        Intent play = nextStarted(main);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The video path is the webview_url resource with video/ and the file name appended.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.webview_url) + "video/demo_u4.mp4", play.getStringExtra("videoPath"));
    }

    @Test
    public void leavingTheAppBeforeTheDashboardArrivesDoesNotCrash() throws Exception {
        JSONObject me = newMember("Lev", "1");
        // Uses the hosted variant so the test holds the activity controller and can drive its
        // lifecycle.
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        drawer(host.get(), R.id.rl_setting, SettingFragment.class);
        // Leaves the app right after moving to Settings, while the dashboard reply may still be on
        // its way; settle lets pending work finish, and the test passes if nothing throws.
        leaveApp(host);
        settle();
    }

    private static MainActivity dashboard(JSONObject member) throws Exception {
        MainActivity main = signIn(member.getString("email"), member.getString("password"));
        return dashboard(main);
    }

    /**
     * Waits after later(500) until the pager has an adapter; it is reused after each back press.
     */
    private static MainActivity dashboard(MainActivity main) {
        later(500);
        waitFor(pagerReady(main));
        return main;
    }

    /**
     * A supplier rather than a result, so waitFor can poll it; it checks the pager for null
     * because the view may not exist yet.
     */
    private static BooleanSupplier pagerReady(MainActivity main) {
        return () -> {
            ViewPager pager = main.findViewById(R.id.viewpager);
            return pager != null && pager.getAdapter() != null;
        };
    }

    /**
     * Selecting the tab alone does not create the page's view; the wait holds until the fragment
     * for position i has one.
     */
    private static View tab(MainActivity main, int i) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).select();
        later(500);
        ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        waitFor(() -> pages.getItem(i).getView() != null);
        return pages.getItem(i).getView();
    }

    private static View row(View page, int i) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Scrolling first makes the list bind a holder for a position that may be off screen.
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the empty text is shown and the list hidden before returning the text.
     */
    private static String noData(View page) {
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nodatafound).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recycler_view).getVisibility());
        return text(page, R.id.tv_nodatafound);
    }

    private static void awaitScreen(Class<?> screen) {
        later(500);
        // isResumed is also required, so a screen still being replaced does not pass.
        waitFor(() -> screen.isInstance(AppController.fragment) && AppController.fragment.isResumed());
    }

    private static String connectionsList() {
        awaitScreen(ConnectionTabFragment.class);
        return ((Spinner) AppController.fragment.getView().findViewById(R.id.spinner_coneection)).getSelectedItem().toString();
    }

    /**
     * Clicks, checks the confirmation question, answers Yes and waits for the dialog to close,
     * then calls later(100) so the list can update before the next read.
     */
    private static void answer(View button, String question) {
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.msg_txt)).getText().toString());
        confirm.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> !confirm.isShowing());
        later(100);
    }

    /**
     * Wraps checked exceptions in AssertionError because a BooleanSupplier for waitFor cannot
     * throw them; is_blocked of "1" means blocked.
     */
    private static boolean blocked(JSONObject member, String other) {
        try {
            return api("chat", "checkBlocked", "user_id", member.getString("_id"), "friend_id", other).getString("is_blocked").equals("1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The member's device uploading a profile video (multipart, as the app sends it); the server keeps it unverified. */
    private static void upload(String userId) throws Exception {
        // A new boundary for each upload, from the nanosecond clock.
        String boundary = "b" + System.nanoTime();
        String data = Base64.getEncoder().encodeToString(new JSONObject().put("model", "user").put("method", "uploadProfileVideoMobile")
                .put("user_id", userId).put("device_type", "Android").toString().getBytes(StandardCharsets.UTF_8));
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" + data + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"profile_video\"; filename=\"v.mp4\"\r\nContent-Type: video/mp4\r\n\r\nvideo\r\n--" + boundary + "--\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.url)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token; the reply is Base64
        // JSON, decoded with the MIME decoder.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            JSONObject r = new JSONObject(new String(Base64.getMimeDecoder().decode(s.next()), StandardCharsets.UTF_8));
            assertEquals(r.toString(), "success", r.getString("status"));
        }
    }
}
