/*
 * Robolectric tests drive member search end to end. Each test creates members through the server
 * API with chosen profile ids, signs in a fresh member and opens the search form from the toolbar
 * icon. It then picks spinner entries, runs the search and checks result rows, titles, dialogs,
 * snackbars and started intents. The helpers at the end hide the asynchronous waits. pick waits
 * until a spinner's adapter holds a label, search waits for the result screen's count line, and
 * row lookups scroll the RecyclerView until a holder is bound. The static AppController.fragment
 * and MainActivity.tv_title tell which screen is showing.
 */
package com.raltavan.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.TestSupport;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.fragment.SearchFragment;
import com.raltavan.fragment.SearchResultFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.get;
import static com.raltavan.TestSupport.later;
import static com.raltavan.TestSupport.leaveApp;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.settle;
import static com.raltavan.TestSupport.signInHosted;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search form, its results and the actions on a result, from the toolbar search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void searchFormLoadsItsListsAndNeedsACountry() throws Exception {
        // The form's defaults are checked before any choice is made: the female button is checked
        // and the age range is 18 to 60.
        MainActivity a = openSearch(newMember("Form", "1"));
        assertEquals("SEARCH", MainActivity.tv_title.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.rbFemale)).isChecked());
        assertEquals("18", text(a, R.id.tv_spinner_age_start));
        assertEquals("60", text(a, R.id.tv_spinner_age_end));
        // Each list starts with its hint entry, followed by the entries the form loaded. Country's
        // hint carries the asterisk because it is the one field the search refuses to run without.
        assertEquals(Arrays.asList("Country*", "India", "Australia", "United Kingdom"), items(a, R.id.spinner_country));
        assertEquals(Arrays.asList("Occupation/Industry", "Engineer", "Doctor", "Teacher", "Designer", "Accountant"), items(a, R.id.spinner_occupation));
        assertEquals(Arrays.asList("Interest", "Music", "Travel", "Sports", "Reading", "Cooking"), items(a, R.id.spinner_interests));
        assertEquals(Arrays.asList("Religion", "Hindu", "Christian", "Muslim", "Sikh", "Other"), items(a, R.id.spinner_religion));

        // With no country chosen, the search stays on the form, since the current fragment is
        // still SearchFragment, and only a snackbar appears.
        a.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals("Please select country.", snackbar(a));
        assertTrue(AppController.fragment instanceof SearchFragment);

        pick(a, R.id.spinner_country, "India");
        assertEquals("India", text(a, R.id.tv_over_spinner));
        // The region list fills only after a country is picked, so the test waits for three
        // entries (hint plus two regions). The city list likewise waits on a chosen region.
        waitFor(() -> items(a, R.id.spinner_region).size() == 3);
        assertEquals(Arrays.asList("Region", "Maharashtra", "Karnataka"), items(a, R.id.spinner_region));
        pick(a, R.id.spinner_region, "Karnataka");
        waitFor(() -> items(a, R.id.spinner_city).size() == 3);
        assertEquals(Arrays.asList("City", "Bengaluru", "Mysuru"), items(a, R.id.spinner_city));
        pick(a, R.id.spinner_city, "Mysuru");
        assertEquals("Mysuru", text(a, R.id.tv_spinner_city));

        ((RadioButton) a.findViewById(R.id.rbMale)).setChecked(true);
        assertEquals("21", text(a, R.id.tv_spinner_age_start));
        assertEquals("21", items(a, R.id.spinner_age_start).get(0));
    }

    @Test
    public void resultsShowTheMatchingMembersAndModifySearchKeepsTheCriteria() throws Exception {
        // Ella is the only expected match. Gina, Fay, Ivy and Rue each change one id (city,
        // profession, interest or religion), and Ned has every id but shares the seeker's gender
        // "1". So the search must filter on all six fields and on gender.
        String[] match = {"c3", "r6", "ct11", "p2", "i4", "rl3"};
        JSONObject ella = member("Ella", "2", match);
        member("Gina", "2", "c3", "r6", "ct12", "p2", "i4", "rl3");
        member("Fay", "2", "c3", "r6", "ct11", "p3", "i4", "rl3");
        member("Ivy", "2", "c3", "r6", "ct11", "p2", "i5", "rl3");
        member("Rue", "2", "c3", "r6", "ct11", "p2", "i4", "rl4");
        member("Ned", "1", match);
        MainActivity a = openSearch(newMember("Seeker", "1"));
        pickAll(a, "United Kingdom", "Scotland", "Edinburgh", "Doctor", "Reading", "Muslim");
        search(a);
        assertEquals("SEARCH RESULT", MainActivity.tv_title.getText().toString());
        // The count line joins "N profiles found" and the Modify Search link with a newline.
        assertEquals("1 profiles found\nModify Search", text(a, R.id.tv_address));
        assertEquals(Collections.singletonList("Ella Test"), names(a));
        // The expected age is read from the JSON newMember returned, not hard-coded. The age cell
        // uses a colon and two spaces, the other cells a colon and one space.
        assertEquals(":  " + ella.getString("age"), text(row(a, "Ella Test"), R.id.tv_age_height));
        assertEquals(": Edinburgh", text(row(a, "Ella Test"), R.id.tv_city));
        assertEquals(": Doctor", text(row(a, "Ella Test"), R.id.tv_profession));

        // Modify Search is a ClickableSpan inside tv_address rather than its own view, so the test
        // locates the span and calls its onClick.
        Spanned address = (Spanned) ((TextView) a.findViewById(R.id.tv_address)).getText();
        ClickableSpan[] link = address.getSpans(0, address.length(), ClickableSpan.class);
        assertEquals("Modify Search", address.subSequence(address.getSpanStart(link[0]), address.getSpanEnd(link[0])).toString().trim());
        link[0].onClick(a.findViewById(R.id.tv_address));
        waitForForm(a);
        // Returning to the form restores all six chosen labels, and searching again unchanged
        // gives the same single row.
        assertEquals(Arrays.asList("United Kingdom", "Scotland", "Edinburgh", "Doctor", "Reading", "Muslim"), Arrays.asList(
                text(a, R.id.tv_over_spinner), text(a, R.id.tv_spinner_region), text(a, R.id.tv_spinner_city),
                text(a, R.id.tv_spinner_occupation), text(a, R.id.tv_spinner_interests), text(a, R.id.tv_spinner_religion)));
        search(a);
        assertEquals(Collections.singletonList("Ella Test"), names(a));

        // img_filter also reopens the filled form. With the minimum age raised to 40 the test
        // expects no match: the count reads 0, the empty message shows, and the list is GONE.
        a.findViewById(R.id.img_filter).performClick();
        waitForForm(a);
        assertEquals("Edinburgh", text(a, R.id.tv_spinner_city));
        pick(a, R.id.spinner_age_start, "40");
        search(a);
        assertEquals("0 profiles found\nModify Search", text(a, R.id.tv_address));
        assertEquals("No profiles found matching your search.", text(a, R.id.tv_nodatafound).trim());
        assertEquals(View.GONE, a.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void resultsLoadTenThenFiveMoreOnScrollingUntilAllAreShown() throws Exception {
        List<String> all = new ArrayList<>();
        // Members are created in letter order A to Q, so all is already sorted for the comparison
        // at the end. The "" values send empty profession, interest and religion.
        for (char c = 'A'; c < 'A' + 17; c++) all.add(member("Page" + c, "2", "c2", "r3", "ct6", "", "", "").getString("full_name"));
        MainActivity a = openSearch(newMember("Scroller", "1"));
        pickAll(a, "Australia", "New South Wales", "Newcastle");
        search(a);
        assertEquals("17 profiles found\nModify Search", text(a, R.id.tv_address));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The first page holds 10 of the 17 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        // Each scroll to the end adds at most five rows: 10 becomes 15, then 15 becomes 17. The
        // third scroll proves nothing loads past 17.
        scrollToEnd(a, 15);
        scrollToEnd(a, 17);
        scrollToEnd(a, 17);
        List<String> shown = names(a);
        Collections.sort(shown);
        assertEquals(all, shown);
    }

    @Test
    public void aNewSearchFromTheToolbarNoLongerFiltersByTheOldReligion() throws Exception {
        member("Omar", "1", "c3", "r5", "ct10", "", "", "rl3");
        member("Seth", "1", "c3", "r5", "ct10", "", "", "rl4");
        MainActivity a = openSearch(newMember("Nadia", "2"));
        // Only Omar carries the same religion id as the one Muslim selects here, so he is the sole
        // result.
        pickAll(a, "United Kingdom", "England", "Manchester", "", "", "Muslim");
        search(a);
        assertEquals(Collections.singletonList("Omar Test"), names(a));

        a.onBackPressed();
        // The test waits until img_search is visible again after going back, and only then taps
        // it.
        waitFor(() -> a.img_search.getVisibility() == View.VISIBLE);
        a.img_search.performClick();
        waitForForm(a);
        // A search opened from the toolbar starts with the religion hint, not the old choice.
        assertEquals("Religion", text(a, R.id.tv_spinner_religion));
        // The three labels leave occupation, interest and religion untouched, so Omar and Seth
        // both match.
        pickAll(a, "United Kingdom", "England", "Manchester");
        search(a);
        List<String> shown = names(a);
        Collections.sort(shown);
        assertEquals(Arrays.asList("Omar Test", "Seth Test"), shown);
    }

    @Test
    public void connectNowSendsARequestThatTheOtherMemberCanAnswer() throws Exception {
        JSONObject cara = member("Cara", "2", "c1", "r2", "ct4", "", "", "");
        JSONObject me = newMember("Connector", "1");
        MainActivity a = openSearch(me);
        pickAll(a, "India", "Karnataka", "Mysuru");
        search(a);
        View row = row(a, "Cara Test");
        assertEquals("CONNECT NOW", text(row, R.id.btn_connect));
        row.findViewById(R.id.btn_connect).performClick();
        // The confirmation is found by its message text among the showing dialogs.
        Dialog confirm = dialog("You want to sent connection request?");
        confirm.findViewById(R.id.yes_btn).performClick();
        // The request goes to the server, so the test polls until the row is rebound with the new
        // label.
        waitFor(() -> "REQUEST SENT".equals(buttonOf(a, "Cara Test", R.id.btn_connect)));
        assertFalse(confirm.isShowing());
        assertEquals("Your connection request has been sent to Cara Test.", snackbar(a));

        // The server side is checked as well: Cara's requests with status "0" hold exactly one,
        // sent by this member.
        JSONArray pending = api("connection", "getMyConnectionsRequest", "user_id", cara.getString("_id"), "status", "0").getJSONArray("result");
        assertEquals(1, pending.length());
        assertEquals(me.getString("_id"), pending.getJSONObject(0).getString("user_id"));
    }

    @Test
    public void answeringARequestFromAResultAcceptsOrRejectsItAndChatNowOpensTheChat() throws Exception {
        JSONObject me = newMember("Answerer", "1");
        JSONObject abby = member("Abby", "2", "c2", "r4", "ct8", "", "", "");
        JSONObject rita = member("Rita", "2", "c2", "r4", "ct8", "", "", "");
        // Both members send a request before sign-in. Their rows therefore show ACCEPT on
        // btn_viewProfile and REJECT on btn_connect instead of CONNECT NOW.
        for (JSONObject asker : new JSONObject[]{abby, rita})
            api("connection", "sendConnectRequest", "user_id", asker.getString("_id"), "connectId", me.getString("_id"));
        MainActivity a = openSearch(me);
        pickAll(a, "Australia", "Victoria", "Geelong");
        search(a);
        assertEquals("ACCEPT", text(row(a, "Abby Test"), R.id.btn_viewProfile));
        assertEquals("REJECT", text(row(a, "Abby Test"), R.id.btn_connect));

        row(a, "Abby Test").findViewById(R.id.btn_viewProfile).performClick();
        dialog("Are you sure you want to accept this request?").findViewById(R.id.yes_btn).performClick();
        // After accepting, btn_connect turns into CHAT NOW and the accept button is hidden. Abby's
        // connections then name this member.
        waitFor(() -> "CHAT NOW".equals(buttonOf(a, "Abby Test", R.id.btn_connect)));
        assertEquals(View.GONE, row(a, "Abby Test").findViewById(R.id.btn_viewProfile).getVisibility());
        JSONArray friends = api("connection", "getMyConnections", "user_id", abby.getString("_id")).getJSONArray("result");
        assertEquals(me.getString("_id"), friends.getJSONObject(0).getString("connection_id"));

        row(a, "Rita Test").findViewById(R.id.btn_connect).performClick();
        dialog("Are you sure you want to reject this request?").findViewById(R.id.yes_btn).performClick();
        // Rejecting returns Rita's row to CONNECT NOW, and her requests with status "2" list this
        // member as the sender.
        waitFor(() -> "CONNECT NOW".equals(buttonOf(a, "Rita Test", R.id.btn_connect)));
        JSONArray rejected = api("connection", "getMyConnectionsRequest", "user_id", rita.getString("_id"), "status", "2").getJSONArray("result");
        assertEquals(me.getString("_id"), rejected.getJSONObject(0).getString("user_id"));

        // CHAT NOW starts ChatActivity with the member's id, name and is_friend "1". Building that
        // activity from the intent shows the name in its header.
        row(a, "Abby Test").findViewById(R.id.btn_connect).performClick();
        Intent chat = nextStarted(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(abby.getString("_id"), chat.getStringExtra("_id"));
        assertEquals("Abby Test", chat.getStringExtra("full_name"));
        assertEquals("1", chat.getStringExtra("is_friend"));
        ChatActivity chatting = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Abby Test", text(chatting, R.id.tv_chatName));
    }

    @Test
    public void aBlockedMemberLeavesTheResultsAndAbuseCanBeReported() throws Exception {
        JSONObject bram = member("Bram", "1", "c3", "r6", "ct12", "", "", "");
        member("Cole", "1", "c3", "r6", "ct12", "", "", "");
        JSONObject me = newMember("Blocker", "2");
        MainActivity a = openSearch(me);
        pickAll(a, "United Kingdom", "Scotland", "Glasgow");
        search(a);
        assertTrue(names(a).contains("Bram Test"));

        // Menu item one opens the block dialog and item two the report dialog. Both use the same
        // layout with the et_block_user reason field.
        Dialog block = menu(a, "Bram Test", R.id.one);
        assertEquals(a.getString(R.string.report_block), text(block.findViewById(R.id.msg_txt)));
        assertEquals("Block", text(block.findViewById(R.id.yes_btn)));
        block.findViewById(R.id.yes_btn).performClick();
        // With an empty reason, Block only shows a toast and the dialog stays open.
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(block.isShowing());
        ((EditText) block.findViewById(R.id.et_block_user)).setText("Rude messages");
        block.findViewById(R.id.yes_btn).performClick();
        // The confirmation dialog and the list reload arrive separately, so all three are awaited
        // together. The non-empty check keeps the wait from passing on a list that is briefly
        // empty during reload.
        waitFor(() -> dialog("Bram Test has been blocked.") != null && !names(a).isEmpty() && !names(a).contains("Bram Test"));
        assertFalse(block.isShowing());
        assertTrue(names(a).contains("Cole Test"));
        // The block is also recorded on the server under the blocker's id.
        JSONArray blocked = api("connection", "getBlockedUser", "user_id", me.getString("_id")).getJSONArray("result");
        assertEquals(bram.getString("_id"), blocked.getJSONObject(0).getString("blocked_user_id"));

        Dialog report = menu(a, "Cole Test", R.id.two);
        assertEquals(a.getString(R.string.abuse_message), text(report.findViewById(R.id.msg_txt)));
        assertEquals("Report Abuse", text(report.findViewById(R.id.yes_btn)));
        ((EditText) report.findViewById(R.id.et_block_user)).setText("Fake profile");
        report.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> dialog("Thank you. Your report about Cole Test has been sent to our team.") != null);
        assertFalse(report.isShowing());
    }

    @Test
    public void aVerifiedVideoPlaysAndAMemberWithoutOneHasNoPlayButton() throws Exception {
        member("Nola", "2", "c1", "r2", "ct3", "", "", "");
        MainActivity a = openSearch(newMember("Viewer", "1"));
        pickAll(a, "India", "Karnataka", "Bengaluru");
        search(a);
        // Nola has no video, so her row hides the play sign.
        assertEquals(View.GONE, row(a, "Nola Test").findViewById(R.id.img_PlaySign).getVisibility());
        // This row's member is not created by this test; it must already be on the server in
        // Bengaluru with a video.
        View play = row(a, "Priya Patel").findViewById(R.id.img_PlaySign);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent video = nextStarted(a);
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        String url = video.getStringExtra("videoPath");
        // The videoPath extra is fetched with get, and the response must mention the demo file.
        assertTrue(get(url).contains("demo_u2.mp4"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get();
        // The player loads the same URL into its WebView instead of a VideoView.
        assertEquals(url, shadowOf((WebView) player.findViewById(R.id.videoView1)).getLastLoadedUrl());
    }

    @Test
    public void openingADropdownOrPickingTheSameEntryAgainKeepsEveryChoice() throws Exception {
        member("Milo", "1", "c2", "r4", "ct8", "p3", "i5", "");
        member("Theo", "1", "c2", "r4", "ct8", "p3", "i4", "");
        MainActivity a = openSearch(newMember("Keeper", "2"));
        ((RadioButton) a.findViewById(R.id.rbMale)).setChecked(true);
        pickAll(a, "Australia", "Victoria", "Geelong", "Teacher", "Cooking");
        pick(a, R.id.spinner_age_end, "40");
        int[] spinners = {R.id.spinner_country, R.id.spinner_region, R.id.spinner_city, R.id.spinner_occupation,
                R.id.spinner_interests, R.id.spinner_age_start, R.id.spinner_age_end};
        int[] labels = {R.id.tv_over_spinner, R.id.tv_spinner_region, R.id.tv_spinner_city, R.id.tv_spinner_occupation,
                R.id.tv_spinner_interests, R.id.tv_spinner_age_start, R.id.tv_spinner_age_end};
        // The start age reads 21 because the male button was checked above.
        List<String> chosen = Arrays.asList("Australia", "Victoria", "Geelong", "Teacher", "Cooking", "21", "40");
        // For each spinner the loop opens the dropdown and checks the label is unchanged. It moves
        // the list selection to the last entry without choosing it, dismisses it, then picks the
        // same entry again. None of this may reset that spinner or any spinner that depends on it.
        for (int i = 0; i < spinners.length; i++) {
            Spinner spinner = a.findViewById(spinners[i]);
            spinner.performClick();
            // Idling the main looper lets the dropdown show and process the selection before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(chosen.get(i), text(a, labels[i]));
            ListPopupWindow dropdown = dropdown(spinner);
            dropdown.getListView().setSelection(spinner.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            dropdown.dismiss();
            pick(a, spinners[i], chosen.get(i));
        }
        List<String> shown = new ArrayList<>();
        for (int label : labels) shown.add(text(a, label));
        assertEquals(chosen, shown);
        search(a);
        // Milo and Theo differ only in interest id, and only Milo is expected for Cooking.
        assertEquals(Collections.singletonList("Milo Test"), names(a));

        a.findViewById(R.id.img_filter).performClick();
        waitForForm(a);
        waitFor(() -> items(a, R.id.spinner_region).contains("Victoria") && items(a, R.id.spinner_city).contains("Geelong"));
        // Picking the region hint resets the city to its hint and keeps the country.
        pick(a, R.id.spinner_region, "Region");
        assertEquals(Arrays.asList("Australia", "Region", "City"),
                Arrays.asList(text(a, R.id.tv_over_spinner), text(a, R.id.tv_spinner_region), text(a, R.id.tv_spinner_city)));
    }

    @Test
    public void leavingTheAppWhileResultsLoadDoesNotCrash() throws Exception {
        for (char c = 'A'; c < 'A' + 11; c++) member("Away" + c, "2", "c1", "r1", "ct1", "", "", "");
        JSONObject me = newMember("Leaver", "1");
        ActivityController<MainActivity> host = openSearchHosted(me);
        pickAll(host.get(), "India", "Maharashtra", "Mumbai");
        // Search is clicked without waiting for results. The app is then left while the request is
        // still out, and settle lets the reply arrive with the activity gone.
        host.get().findViewById(R.id.btn_search).performClick();
        host.get().getSupportFragmentManager().executePendingTransactions();
        leaveApp(host);
        settle();

        host = openSearchHosted(me);
        pickAll(host.get(), "India", "Maharashtra", "Mumbai");
        // The second run waits for the first page (10 of 11 rows). It scrolls to trigger a
        // load-more, leaves, then lets its delayed callback run afterwards. The test passes if
        // nothing throws.
        search(host.get());
        ((RecyclerView) host.get().findViewById(R.id.recycler_view)).scrollBy(0, 100000);
        settle();
        leaveApp(host);
        later(4400);
        settle();
    }

    // ---- helpers

    /** The dropdown list that a spinner shows while it is open. */
    private static ListPopupWindow dropdown(Spinner spinner) throws Exception {
        // Spinner keeps its dropdown in the private mPopup field, read here by reflection. The
        // cast holds only while the spinner uses dropdown mode.
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        return (ListPopupWindow) popup.get(spinner);
    }

    /** A verified member with a profile of the given country, region, city, profession, interest and religion ids. */
    private static JSONObject member(String first, String gender, String... places) throws Exception {
        JSONObject m = newMember(first, gender);
        String[] keys = {"country", "region", "city", "profession", "interest", "religion"};
        // q holds 18 values: three name pairs, then six key/value pairs at 6+2i and 7+2i. For
        // example, i=5 puts "religion" at q[16] and places[5] at q[17]. places needs at least six
        // entries, and every last name becomes "Test", which is why rows read "<first> Test".
        Object[] q = new Object[18];
        q[0] = "user_id";
        q[1] = m.getString("_id");
        q[2] = "first_name";
        q[3] = first;
        q[4] = "last_name";
        q[5] = "Test";
        for (int i = 0; i < keys.length; i++) {
            q[6 + 2 * i] = keys[i];
            q[7 + 2 * i] = places[i];
        }
        JSONObject r = api("user", "updateProfileMobile", q);
        // The whole response is the failure message, so a rejected update shows the server's
        // reply.
        assertEquals(r.toString(), "success", r.getString("status"));
        return m;
    }

    private static MainActivity openSearch(JSONObject me) throws Exception {
        return openSearchHosted(me).get();
    }

    /**
     * The controller is returned so a test can drive the lifecycle, for example leaving the app.
     * settle lets sign-in finish before the search icon is tapped.
     */
    private static ActivityController<MainActivity> openSearchHosted(JSONObject me) throws Exception {
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        settle();
        host.get().img_search.performClick();
        waitForForm(host.get());
        return host;
    }

    private static void waitForForm(MainActivity a) {
        // The form counts as ready once its view exists and each of the four loaded lists holds
        // more than its hint entry.
        waitFor(() -> AppController.fragment instanceof SearchFragment && AppController.fragment.getView() != null
                && items(a, R.id.spinner_country).size() > 1 && items(a, R.id.spinner_occupation).size() > 1
                && items(a, R.id.spinner_interests).size() > 1 && items(a, R.id.spinner_religion).size() > 1);
    }

    private static List<String> items(Activity a, int spinner) {
        List<String> items = new ArrayList<>();
        Spinner s = a.findViewById(spinner);
        // A missing spinner or adapter gives an empty list, so waits can poll before the form is
        // built.
        Adapter adapter = s == null ? null : s.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /** Chooses an entry of a spinner once its list holds it. */
    private static void pick(Activity a, int spinner, String label) {
        waitFor(() -> items(a, spinner).contains(label));
        ((Spinner) a.findViewById(spinner)).setSelection(items(a, spinner).indexOf(label), false);
        settle();
    }

    /** Country, region, city, occupation, interest, religion in that order; "" leaves one as it is. */
    private static void pickAll(Activity a, String... labels) {
        int[] spinners = {R.id.spinner_country, R.id.spinner_region, R.id.spinner_city, R.id.spinner_occupation,
                R.id.spinner_interests, R.id.spinner_religion};
        // Passing fewer labels than six leaves the remaining spinners as they are.
        for (int i = 0; i < labels.length; i++)
            if (!labels[i].isEmpty()) pick(a, spinners[i], labels[i]);
    }

    private static void search(MainActivity a) {
        a.findViewById(R.id.btn_search).performClick();
        // Both the fragment switch and the server reply are asynchronous, so the wait holds until
        // the count line is shown.
        waitFor(() -> AppController.fragment instanceof SearchResultFragment && AppController.fragment.getView() != null
                && text(a, R.id.tv_address).contains("profiles found"));
        settle();
    }

    /** Scrolls the results to their end and waits out the load-more delays until the list holds rows. */
    private static void scrollToEnd(MainActivity a, int rows) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.scrollBy(0, 100000);
        later(4400);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        settle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static View at(RecyclerView list, int position) {
        // Off-screen rows have no bound holder, so the list is scrolled to the position first and
        // then awaited.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Reading every name scrolls through each row, leaving the list near its end.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(at(list, i), R.id.tv_name));
        return names;
    }

    private static View find(Activity a, String name) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // When no result list is on screen, the loop is skipped and null is returned.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            View row = at(list, i);
            if (text(row, R.id.tv_name).equals(name)) return row;
        }
        return null;
    }

    private static View row(Activity a, String name) {
        View row = find(a, name);
        // On failure the message lists the names currently shown.
        assertTrue(name + " in " + names(a), row != null);
        return row;
    }

    private static String buttonOf(Activity a, String name, int button) {
        View row = find(a, name);
        // A missing row gives null rather than a failure, so waitFor conditions can retry.
        return row == null ? null : text(row, button);
    }

    /** Opens a row's menu and picks an item: the dialog it shows. */
    private static Dialog menu(Activity a, String name, int item) {
        row(a, name).findViewById(R.id.iv_three_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The item listener is called directly with the item. The latest dialog is then taken as
        // the one that item opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog whose message holds the text, or null. */
    private static Dialog dialog(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, so the most recent showing dialog with the text wins
        // over older ones. Hidden dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View msg = shown.get(i).findViewById(R.id.msg_txt);
            if (shown.get(i).isShowing() && msg != null && text(msg).trim().equals(message)) return shown.get(i);
        }
        return null;
    }

    private static String snackbar(Activity a) {
        // String.valueOf turns a missing snackbar into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(TestSupport.snackbar(a.getWindow().getDecorView())).trim();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        // Any view that is not a TextView makes the cast throw.
        return ((TextView) v).getText().toString();
    }
}
