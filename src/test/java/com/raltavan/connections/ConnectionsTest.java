/*
 * Drives the Connections screen end to end against the live server through Robolectric. Each test
 * first creates members and connection states through the same API calls a member's own device
 * would make. It then signs one member in, opens Connections and checks the rows and row actions
 * of the Accepted, Rejected, Pending and Sent lists. Every step that depends on a server reply
 * goes through waitFor, so assertions only run once the screen has caught up. The helpers at the
 * bottom locate rows by the name field, compare name sets in sorted order and answer the app's
 * dialogs and popup menus.
 */
package com.raltavan.connections;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.ProgressHUD;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.TestSupport;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.fragment.ConnectionTabFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Connections screen: its four lists, search, refresh, and every row action, from sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /**
     * Applied around every test, including the ones that navigate away mid-load.
     */
    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Positions in the list-picker spinner, in its item order. show passes them to setSelection,
     * and the shortcut tests read them back with getSelectedItemPosition.
     */
    private static final int ACCEPTED = 0, REJECTED = 1, PENDING = 2, SENT = 3;

    /**
     * One member ends up in each list state, with and without a video, so one run covers every row
     * layout.
     */
    @Test
    public void theFourListsShowTheirMembers() throws Exception {
        // The signed-in member; gender "2" while every other member here is "1", so each address
        // line checked below reads Male.
        JSONObject me = member("Mira", "2", false);
        JSONObject a1 = member("Arjun", "1", true), a2 = member("Bala", "1", true);
        JSONObject r1 = member("Ravi", "1", true), r2 = member("Rahul", "1", false);
        // Not created through member(): an existing server member with id u3, whose video file is
        // demo_u3.mp4 as checked below.
        JSONObject p1 = member("Pavan", "1", false), p2 = new JSONObject().put("_id", "u3").put("full_name", "Jack Wilson");
        JSONObject s1 = member("Sahil", "1", true), s2 = member("Sunil", "1", false);
        // The signed-in member sends all six requests. The next four answers move a1 and a2 to
        // Accepted (status "1") and r1 and r2 to Rejected (status "2"). s1 and s2 stay unanswered,
        // so they show under Sent.
        for (JSONObject o : new JSONObject[]{a1, a2, r1, r2, s1, s2}) request(me, o);
        answer(a1, me, "1");
        answer(a2, me, "1");
        answer(r1, me, "2");
        answer(r2, me, "2");
        // The reverse direction: p1 and p2 ask the signed-in member, so they show under Pending.
        request(p1, me);
        request(p2, me);
        // Logging a2 out is what makes its status marker use the offline drawable while a1 keeps
        // the online one.
        api("user", "logOutMobile", "user_id", a2.getString("_id"));

        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, ACCEPTED, a1, a2);
        rowsShow(f, a1, a2);
        // getCreatedFromResId shows which drawable resource the marker's background was built
        // from.
        assertEquals(R.drawable.online, shadowOf(row(f, a1).findViewById(R.id.tv_online_offline).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.offline, shadowOf(row(f, a2).findViewById(R.id.tv_online_offline).getBackground()).getCreatedFromResId());
        // Members with and without a video mix in one list; each row plays its own member's video.
        show(f, REJECTED, r1, r2);
        // Only r1 goes through rowsShow; r2 has no video, so there is no poster or play sign to
        // check.
        rowsShow(f, r1);
        row(f, r1).findViewById(R.id.btn_accpet).performClick();
        // btn_accpet is the play control on these rows; the started intent's path holds r1's id
        // followed by an underscore.
        assertTrue(TestSupport.nextStarted(a).getStringExtra("videoPath").contains(r1.getString("_id") + "_"));
        show(f, PENDING, p1, p2);
        assertEquals(address(p1), text(row(f, p1), R.id.tv_address));
        row(f, p2).findViewById(R.id.btn_accpet).performClick();
        // p2's row sits next to a videoless row and must still carry its own file.
        assertTrue(TestSupport.nextStarted(a).getStringExtra("videoPath").endsWith("demo_u3.mp4"));
        show(f, SENT, s1, s2);
        rowsShow(f, s1);
        assertEquals(address(s2), text(row(f, s2), R.id.tv_address));
        // A member without a video has the play sign hidden rather than shown and disabled.
        assertEquals(View.GONE, row(f, s2).findViewById(R.id.img_PlaySign).getVisibility());
    }

    @Test
    public void dashboardShortcutsOpenSentAndAcceptedAndAnEmptyListShowsTheMessage() throws Exception {
        JSONObject me = member("Nila", "2", false), s1 = member("Suraj", "1", false), s2 = member("Sanjay", "1", false);
        request(me, s1);
        request(me, s2);
        MainActivity a = signIn(me);
        // Same wait as in open: the dashboard must finish loading before its shortcuts are used.
        waitFor(() -> !PreferenceUtils.getString(a, "video_poster_path").isEmpty());
        a.findViewById(R.id.ll_sent).performClick();
        ConnectionTabFragment f = current();
        // Dashboard's Sent shortcut opens Connections with the Sent list already picked, so the
        // test never touches the spinner.
        waitFor(() -> names(f).equals(sorted(s1, s2)));
        assertEquals(SENT, spinner(f).getSelectedItemPosition());
        // Back returns to the dashboard; the wait that follows holds until its Accepted shortcut
        // exists again.
        a.onBackPressed();
        waitFor(() -> a.findViewById(R.id.ll_accepted) != null);
        a.findViewById(R.id.ll_accepted).performClick();
        ConnectionTabFragment g = current();
        TextView none = g.getView().findViewById(R.id.tv_nodatafound);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(ACCEPTED, spinner(g).getSelectedItemPosition());
        // The member has no accepted connections, so the empty message replaces the list.
        assertEquals("No connections found.", none.getText().toString().trim());
    }

    @Test
    public void searchByNameAndRefresh() throws Exception {
        JSONObject me = member("Tara", "2", false), k1 = member("Kiran", "1", false), l1 = member("Lokesh", "1", false);
        request(me, k1);
        request(me, l1);
        answer(k1, me, "1");
        answer(l1, me, "1");
        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, ACCEPTED, k1, l1);
        ((EditText) f.getView().findViewById(R.id.et_connection_search)).setText(" kir ");
        f.getView().findViewById(R.id.img_search).performClick();
        waitFor(() -> names(f).equals(sorted(k1)));

        // Created and accepted after the screen loaded; it only appears once the refresh control
        // reloads the list.
        JSONObject k2 = member("Kirti", "2", false);
        request(k2, me);
        answer(me, k2, "1");
        // tv_refresh is a field of the activity, not a view inside the fragment.
        assertEquals(View.VISIBLE, a.tv_refresh.getVisibility());
        a.tv_refresh.performClick();
        waitFor(() -> names(f).equals(sorted(k1, k2)));
    }

    /**
     * The second request arrives after the list has loaded, and only the timer can bring it in.
     */
    @Test
    public void theShownListReloadsEveryTenSecondsWhileConnectionsIsTheCurrentScreen() throws Exception {
        JSONObject me = member("Gita", "2", false), p1 = member("Gopal", "1", false), p2 = member("Girish", "1", false);
        request(p1, me);
        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, PENDING, p1);
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        request(p2, me);
        // Advancing the main looper by ten seconds fires the fragment's periodic reload without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> names(f).equals(sorted(p1, p2)));

        // Moving to Messages must stop the timer; the adapter captured after the switch has to
        // stay the same object, or a late reload replaced it.
        a.findViewById(R.id.rl_message).performClick();
        waitFor(() -> !(AppController.fragment instanceof ConnectionTabFragment));
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // The fragment clears mTimer1 when its reload stops.
        waitFor(() -> f.mTimer1 == null);
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void acceptAndRejectPendingRequests() throws Exception {
        JSONObject me = member("Uma", "2", false), p1 = member("Vikram", "1", false);
        JSONObject p2 = new JSONObject().put("_id", "u3").put("full_name", "Jack Wilson");
        request(p1, me);
        request(p2, me);
        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, PENDING, p1, p2);

        // The row is held and reused; a later accept removes it from the screen.
        View row = row(f, p1);
        // In the Pending list btn_pending_accept is labelled Accept; in Accepted the same id reads
        // Remove.
        assertEquals("Accept", text(row, R.id.btn_pending_accept));
        row.findViewById(R.id.btn_pending_accept).performClick();
        confirm("Are you sure, you want to accept request?");
        waitFor(() -> row(f, p1) == null);
        assertEquals("You are now connected with Vikram Test.", ShadowToast.getTextOfLatestToast().trim());
        // Checked from p1's side on the server, so the accept reached the server, not only the
        // screen.
        assertTrue(has(api("connection", "getMyConnections", "user_id", p1.getString("_id")), me));
        // The row below the accepted one keeps its own video.
        row(f, p2).findViewById(R.id.btn_accpet).performClick();
        assertTrue(TestSupport.nextStarted(a).getStringExtra("videoPath").endsWith("demo_u3.mp4"));

        row(f, p2).findViewById(R.id.btn_pending_reject).performClick();
        confirm("Are you sure, you want to reject request?");
        waitFor(() -> row(f, p2) == null);
        // p2's requests with status "2" include the signed-in member, so the reject was stored as
        // a rejection, not deleted.
        assertTrue(has(api("connection", "getMyConnectionsRequest", "user_id", p2.getString("_id"), "status", "2"), me));

        // The accepted member now appears in the Accepted list; the rejected one does not.
        show(f, ACCEPTED, p1);
    }

    @Test
    public void cancelASentRequest() throws Exception {
        JSONObject me = member("Wafa", "2", false), s1 = member("Yash", "1", false), s2 = member("Yusuf", "1", false);
        request(me, s1);
        request(me, s2);
        ConnectionTabFragment f = open(signIn(me));
        show(f, SENT, s1, s2);
        View row = row(f, s1);
        // In the Sent list btn_reject is the cancel action.
        assertEquals("Cancel", text(row, R.id.btn_reject));
        row.findViewById(R.id.btn_reject).performClick();
        confirm("Are you sure, you want to cancel request?");
        waitFor(() -> names(f).equals(sorted(s2)));
        assertEquals("Your request has been cancelled.", ShadowToast.getTextOfLatestToast().trim());
        // Status "0" lists unanswered requests; after cancelling, s1 no longer has one from the
        // signed-in member.
        assertFalse(has(api("connection", "getMyConnectionsRequest", "user_id", s1.getString("_id"), "status", "0"), me));
    }

    @Test
    public void removeAnAcceptedConnection() throws Exception {
        JSONObject me = member("Zoya", "2", false), a1 = member("Gopal", "1", false), a2 = member("Girish", "1", false);
        request(me, a1);
        request(me, a2);
        answer(a1, me, "1");
        answer(a2, me, "1");
        ConnectionTabFragment f = open(signIn(me));
        show(f, ACCEPTED, a1, a2);
        View row = row(f, a1);
        assertEquals("Remove", text(row, R.id.btn_pending_accept));
        row.findViewById(R.id.btn_pending_accept).performClick();
        confirm("Are you sure, you want to remove Gopal Test from your friends list?");
        waitFor(() -> names(f).equals(sorted(a2)));
        assertEquals("The connection has been removed.", ShadowToast.getTextOfLatestToast().trim());
        // Both sides are checked: removal must drop the connection for each member, not only the
        // one who removed it.
        assertFalse(has(api("connection", "getMyConnections", "user_id", a1.getString("_id")), me));
        assertFalse(has(api("connection", "getMyConnections", "user_id", me.getString("_id")), a1));
    }

    @Test
    public void chatOpensWithTheConnection() throws Exception {
        JSONObject me = member("Hema", "2", false), a1 = member("Imran", "1", false);
        request(a1, me);
        answer(me, a1, "1");
        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, ACCEPTED, a1);
        View row = row(f, a1);
        // In Accepted, the view id btn_pending_reject is the Chat button.
        assertEquals("Chat", text(row, R.id.btn_pending_reject));
        row.findViewById(R.id.btn_pending_reject).performClick();
        Intent chat = TestSupport.nextStarted(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(a1.getString("_id"), chat.getStringExtra("_id"));
        // The intent from the row is fed into a real ChatActivity, which must resolve the name
        // from the id alone.
        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Imran Test", ((TextView) c.findViewById(R.id.tv_chatName)).getText().toString());
    }

    @Test
    public void playAVerifiedVideo() throws Exception {
        // Uses a seeded demo account whose connection already has a verified video, since uploads
        // made by these tests stay unverified.
        MainActivity a = TestSupport.signIn("aarav@demo.example", "demo123");
        ConnectionTabFragment f = open(a);
        waitFor(() -> row(f, "Priya Patel") != null);
        row(f, "Priya Patel").findViewById(R.id.btn_accpet).performClick();
        Intent play = TestSupport.nextStarted(a);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("videoPath");
        PlayVideoActivity p = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // PlayVideoActivity loads the URL into a WebView rather than a native player.
        assertEquals(url, shadowOf((WebView) p.findViewById(R.id.videoView1)).getLastLoadedUrl());
        // Fetches the page the intent points at; it must reference the member's video file.
        assertTrue(TestSupport.get(url).contains("demo_u2.mp4"));
    }

    @Test
    public void anUnverifiedVideoOrNoneIsNotPlayed() throws Exception {
        // s1 has uploaded a video that the server has not verified; s2 has none.
        JSONObject me = member("Jaya", "2", false), s1 = member("Kabir", "1", true), s2 = member("Kunal", "1", false);
        request(me, s1);
        request(me, s2);
        MainActivity a = signIn(me);
        ConnectionTabFragment f = open(a);
        show(f, SENT, s1, s2);
        row(f, s1).findViewById(R.id.btn_accpet).performClick();
        assertEquals("This video is in verification process.", ShadowToast.getTextOfLatestToast());
        row(f, s2).findViewById(R.id.btn_accpet).performClick();
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        // Neither click may start an activity; each only shows a toast.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * One member per list, so both menu actions are exercised from every list's row menu.
     */
    @Test
    public void blockAndReportFromEveryList() throws Exception {
        JSONObject me = member("Lata", "2", false);
        JSONObject acc = member("Manoj", "1", false), rej = member("Mohan", "1", false);
        JSONObject pen = member("Mukesh", "1", false), sen = member("Mahesh", "1", false);
        request(me, acc);
        answer(acc, me, "1");
        request(me, rej);
        answer(rej, me, "2");
        request(pen, me);
        request(me, sen);
        ConnectionTabFragment f = open(signIn(me));
        int[] lists = {ACCEPTED, REJECTED, PENDING, SENT};
        JSONObject[] members = {acc, rej, pen, sen};
        for (int i = 0; i < lists.length; i++) {
            JSONObject m = members[i];
            show(f, lists[i], m);
            // Menu item two opens the report dialog and item one the block dialog.
            Dialog report = menu(f, m, R.id.two);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.abuse_message), text(report, R.id.msg_txt));
            assertEquals("Report Abuse", text(report, R.id.yes_btn));
            ((EditText) report.findViewById(R.id.et_block_user)).setText("Rude messages");
            report.findViewById(R.id.yes_btn).performClick();
            waitFor(() -> !report.isShowing());
            assertEquals("Thank you. Your report about " + m.getString("full_name") + " has been sent to our team.", message());
            // Reporting keeps the member in the list; blocking, below, removes the row.
            assertNotNull(row(f, m));

            Dialog block = menu(f, m, R.id.one);
            assertEquals("Block", text(block, R.id.yes_btn));
            block.findViewById(R.id.yes_btn).performClick();
            // An empty reason is refused with a toast and the dialog stays open.
            assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
            assertTrue(block.isShowing());
            ((EditText) block.findViewById(R.id.et_block_user)).setText("Spam");
            block.findViewById(R.id.yes_btn).performClick();
            waitFor(() -> !block.isShowing());
            assertEquals(m.getString("full_name") + " has been blocked.", message());
            waitFor(() -> row(f, m) == null);
        }
        // Each of the four blocked members must be stored on the server, not only hidden on
        // screen.
        JSONArray blocked = api("connection", "getBlockedUser", "user_id", me.getString("_id")).getJSONArray("result");
        assertEquals(4, blocked.length());
    }

    // ---- setting up members and connections through the server, as their own devices would

    /** A verified member living in Mumbai, working as an engineer; with an uploaded video (not yet verified) when asked. */
    private static JSONObject member(String first, String gender, boolean video) throws Exception {
        // The profile codes c1, r1, ct1 and p1 come out as the place and profession line that
        // address() expects.
        JSONObject m = TestSupport.newMember(first, gender);
        api("user", "updateProfileMobile", "user_id", m.getString("_id"), "first_name", first, "last_name", "Test",
                "country", "c1", "region", "r1", "city", "ct1", "profession", "p1");
        // An uploaded video stays unverified; see anUnverifiedVideoOrNoneIsNotPlayed.
        if (video) upload(m);
        return m;
    }

    /**
     * Sends the upload as the app does: a multipart form with a data part holding the Base64 JSON
     * request and a profile_video file part. Only the HTTP status is checked, not the reply body.
     */
    private static void upload(JSONObject m) throws Exception {
        String data = Base64.getEncoder().encodeToString(new JSONObject().put("model", "user").put("method", "uploadProfileVideoMobile")
                .put("user_id", m.getString("_id")).put("device_type", "Android").toString().getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.url)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--part\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" + data + "\r\n--part\r\n"
                    + "Content-Disposition: form-data; name=\"profile_video\"; filename=\"v.mp4\"\r\n\r\nmp4\r\n--part--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static void request(JSONObject from, JSONObject to) throws Exception {
        // On failure the whole reply is the assertion message, so the server's reason is shown.
        JSONObject r = api("connection", "sendConnectRequest", "user_id", from.getString("_id"), "connectId", to.getString("_id"));
        assertEquals(r.toString(), "success", r.getString("status"));
    }

    /**
     * who answers the request that from sent; status "1" accepts and "2" rejects, as the list
     * tests show.
     */
    private static void answer(JSONObject who, JSONObject from, String status) throws Exception {
        JSONObject r = api("connection", "ConnectionResponse", "user_id", who.getString("_id"), "connect_id", from.getString("_id"), "status", status);
        assertEquals(r.toString(), "success", r.getString("status"));
    }

    /**
     * Matches by full_name, the same key the screen helpers use; reply must carry a result array.
     */
    private static boolean has(JSONObject reply, JSONObject m) throws Exception {
        JSONArray result = reply.getJSONArray("result");
        for (int i = 0; i < result.length(); i++)
            if (result.getJSONObject(i).getString("full_name").equals(m.getString("full_name"))) return true;
        return false;
    }

    // ---- the screen

    private static MainActivity signIn(JSONObject m) throws Exception {
        return TestSupport.signIn(m.getString("email"), m.getString("password"));
    }

    /** Connections from the drawer, once the dashboard has loaded (it brings the poster path). */
    private static ConnectionTabFragment open(MainActivity a) {
        // The poster path is empty until the dashboard reply arrives; opening Connections earlier
        // would race it.
        waitFor(() -> !PreferenceUtils.getString(a, "video_poster_path").isEmpty());
        a.findViewById(R.id.rl_connection).performClick();
        ConnectionTabFragment f = current();
        // tv_title is static on MainActivity.
        assertEquals("CONNECTIONS", MainActivity.tv_title.getText().toString());
        return f;
    }

    /**
     * AppController.fragment is static, so this returns whichever screen was last shown; the wait
     * ensures its view exists before callers look up children.
     */
    private static ConnectionTabFragment current() {
        waitFor(() -> AppController.fragment instanceof ConnectionTabFragment && AppController.fragment.getView() != null);
        return (ConnectionTabFragment) AppController.fragment;
    }

    private static Spinner spinner(ConnectionTabFragment f) {
        return f.getView().findViewById(R.id.spinner_coneection);
    }

    /**
     * Picks a list with the spinner and waits until it shows exactly these members. Robolectric's
     * spinner reports a selection twice, so the wait lasts until every load's progress is gone.
     */
    private static void show(ConnectionTabFragment f, int list, JSONObject... members) {
        spinner(f).setSelection(list);
        // Built once outside the wait; both sides are sorted, so row order on screen does not
        // matter.
        List<String> want = sorted(members);
        waitFor(() -> names(f).equals(want)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD && d.isShowing()));
    }

    /**
     * optString turns a missing full_name into an empty string instead of throwing.
     */
    private static List<String> sorted(JSONObject... members) {
        List<String> names = new ArrayList<>();
        for (JSONObject m : members) names.add(m.optString("full_name"));
        Collections.sort(names);
        return names;
    }

    /**
     * Only attached children are read; a hidden list yields an empty result, which show treats as
     * no members.
     */
    private static List<String> names(ConnectionTabFragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // The visibility test sits in the loop condition, so rows left in a list that is GONE are
        // not counted.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.tv_name_accept));
        Collections.sort(names);
        return names;
    }

    /**
     * Returns null when no row with the name is on screen; the waits for a removed row rely on
     * this.
     */
    private static View row(ConnectionTabFragment f, JSONObject m) {
        return row(f, m.optString("full_name"));
    }

    private static View row(ConnectionTabFragment f, String name) {
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.tv_name_accept).equals(name)) return list.getChildAt(i);
        return null;
    }

    private static String address(JSONObject m) {
        // The age comes from the member JSON; profession and place match member()'s profile codes,
        // and every member checked here has gender "1".
        return "Engineer, " + m.optString("age") + " Years, Male, Mumbai, Maharashtra, India";
    }

    /** Each row shows the member's place line and the poster of the member's video. */
    private static void rowsShow(ConnectionTabFragment f, JSONObject... members) {
        for (JSONObject m : members) {
            assertEquals(address(m), text(row(f, m), R.id.tv_address));
            assertEquals(View.VISIBLE, row(f, m).findViewById(R.id.img_PlaySign).getVisibility());
            // The poster loads asynchronously after the row binds, so it is awaited rather than
            // asserted.
            waitFor(() -> ((ImageView) row(f, m).findViewById(R.id.img_edit_accept)).getDrawable() != null);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Answers Yes in the confirm dialog after checking what it asks. */
    private static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, text(d, R.id.msg_txt));
        d.findViewById(R.id.yes_btn).performClick();
    }

    /** Opens the row's menu and picks an item; returns the dialog it opens. */
    private static Dialog menu(ConnectionTabFragment f, JSONObject m, int item) {
        // The listener is called through the shadow with the chosen item, since Robolectric does
        // not click a popup's items.
        row(f, m).findViewById(R.id.iv_three_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the message dialog shown last. */
    private static String message() {
        // The result dialog after report or block replaces the input dialog as the latest one.
        return text(ShadowDialog.getLatestDialog(), R.id.msg_txt).trim();
    }
}
