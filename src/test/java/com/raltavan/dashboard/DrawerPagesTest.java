/*
 * Robolectric tests of the main screen's side drawer. They cover the member header and unread
 * counts it shows, the site pages its rows open in a web view, a screen picked just before the
 * activity stops, and Back navigation to the dashboard and out of the app. Each test makes fresh
 * members through the server API helpers, signs in to get a MainActivity, then drives views with
 * clicks and key events. Several checks read static views on MainActivity and the static
 * AppController.fragment, so they follow whichever activity signed in last.
 */
package com.raltavan.dashboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.AboutUsFragment;
import com.raltavan.fragment.DashBoradFragment;
import com.raltavan.fragment.MyProfileFragment;
import com.raltavan.fragment.SettingFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.drawer;
import static com.raltavan.TestSupport.get;
import static com.raltavan.TestSupport.later;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.signInHosted;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void drawerShowsTheMemberAndTheCountsOnOpening() throws Exception {
        JSONObject me = newMember("Ola", "2");
        String id = me.getString("_id");
        // The profile update gives the member a last name and place codes, so the header can show
        // a full name and an address built from them.
        api("user", "updateProfileMobile", "user_id", id, "first_name", "Ola", "last_name", "Test", "about", "",
                "country", "c3", "region", "r5", "city", "ct9", "profession", "p2", "interest", "i2", "religion", "rl2");
        JSONObject other = newMember("Pat", "1");
        // The connection request and the message from the second member give the drawer unread
        // items to count once it opens.
        api("connection", "sendConnectRequest", "user_id", other.getString("_id"), "connectId", id);
        api("socket", "socketRequest", "sender_user_id", other.getString("_id"), "receiver_user_id", id,
                "broadcast_type", "receive_message", "message", "Hi Ola");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        assertEquals("Ola Test", MainActivity.tv_name1.getText().toString());
        assertEquals("London, England, United Kingdom", ((TextView) main.findViewById(R.id.tv_address1)).getText().toString());
        // Right after sign-in the label still has no count; the count is expected only after the
        // drawer opens.
        assertEquals("Notifications", MainActivity.tv_notification.getText().toString());

        openDrawer(main);
        // waitFor is used rather than a plain assert because the counts arrive some time after the
        // drawer opens, not during the click.
        waitFor(() -> MainActivity.tv_notification.getText().toString().equals("Notifications (2)"));
        assertEquals("Messages (1)", MainActivity.tv_message.getText().toString());
        // Once the message count is shown, its loader image must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.img_loader_message).getVisibility());

        // A second sign-in as the demo member replaces the static header views; the name is read
        // only after the edit image has its drawable.
        MainActivity aarav = signIn("aarav@demo.example", "demo123");
        waitFor(() -> ((ImageView) aarav.findViewById(R.id.img_edit1)).getDrawable() != null);
        assertEquals("Aarav Sharma", MainActivity.tv_name1.getText().toString());
    }

    @Test
    public void sitePagesOpenFromTheDrawer() throws Exception {
        JSONObject me = newMember("Qin", "1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        String site = RuntimeEnvironment.getApplication().getString(R.string.webview_url);
        // rows, pages and names are parallel arrays: index i pairs a drawer row with the page slug
        // it must load and the title it must show, e.g. i = 3 taps terms_of_use and expects site +
        // "page/terms" under "Terms & Conditions".
        int[] rows = {R.id.tv_about, R.id.tv_how_it_works, R.id.tv_our_team, R.id.terms_of_use, R.id.tv_private_policy, R.id.tv_help};
        String[] pages = {"about", "how-it-works", "our-team", "terms", "privacy", "how-to-use"};
        String[] names = {"About Us", "How It Works", "Our Team", "Terms & Conditions", "Privacy Policy", "Help"};
        for (int i = 0; i < rows.length; i++) {
            // Every row opens the same fragment class, so the previous fragment is kept to tell
            // the new AboutUsFragment apart from the one left by the last round.
            Fragment before = AppController.fragment;
            main.findViewById(R.id.title_bar_left_menu).performClick();
            later(500);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(rows[i]).performClick();
            later(500);
            waitFor(() -> AppController.fragment != before && AppController.fragment instanceof AboutUsFragment && AppController.fragment.isResumed());
            assertEquals(names[i], MainActivity.tv_title.getText().toString());
            WebView web = AppController.fragment.getView().findViewById(R.id.webView);
            // The shadow WebView only records the URL; the page itself is fetched from the server
            // on the next line to check it carries the matching heading.
            assertEquals(site + "page/" + pages[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(get(site + "page/" + pages[i]).contains("<h2>" + names[i] + "</h2>"));
        }

        WebView web = AppController.fragment.getView().findViewById(R.id.webView);
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The web view client must claim the non-web whatsapp link, and the page must stay resumed
        // afterwards even though no app handles that link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "whatsapp://send?text=Hi"));
        assertTrue(AppController.fragment instanceof AboutUsFragment && AppController.fragment.isResumed());
    }

    @Test
    public void aScreenPickedJustBeforeTheAppGoesToTheBackgroundShowsOnReturn() throws Exception {
        JSONObject me = newMember("Sia", "2");
        // signInHosted returns the ActivityController so the test can run lifecycle steps itself.
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        openDrawer(host.get());
        host.get().findViewById(R.id.rl_setting).performClick();
        // Pause, state save and stop follow the tap with no wait in between, so the screen is
        // picked just before the app goes to the background.
        host.pause().saveInstanceState(new Bundle()).stop();
        later(500);
        host.restart().resume();
        waitFor(() -> AppController.fragment instanceof SettingFragment && AppController.fragment.isResumed());
        // Both AppController.fragment and the fragment manager's container must agree that
        // settings is shown after the restart.
        assertTrue(host.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SettingFragment);
    }

    @Test
    public void backReturnsToTheDashboardAndLeavesFromIt() throws Exception {
        JSONObject me = newMember("Ray", "1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        // screens and rows pair up by index: each drawer row opens its fragment, which Back must
        // then leave for the dashboard.
        Class<?>[] screens = {SettingFragment.class, MyProfileFragment.class};
        int[] rows = {R.id.rl_setting, R.id.rl_myProfile};
        for (int i = 0; i < rows.length; i++) {
            drawer(main, rows[i], screens[i].asSubclass(Fragment.class));
            back(main);
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DashBoradFragment);
            assertEquals("DASHBOARD", MainActivity.tv_title.getText().toString());
            // Back from a drawer screen stays inside the app instead of finishing the activity.
            assertFalse(main.isFinishing());
        }
        // Back pressed on the dashboard itself finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    /** The hardware Back key, once no progress dialog holds the screen. */
    private static void back(Activity a) {
        // Passes when no dialog has been shown yet or the latest one is no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // A down and an up event are sent as one real key press, since the activity handles Back
        // on the key's release.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(500);
    }

    /** Taps the menu button and lets the drawer slide open frame by frame, as the screen draws it. */
    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.title_bar_left_menu).performClick();
        View window = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size; drawing the window into it on each step runs
        // the drawing pass that moves the drawer along.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // At most 100 steps of 16 ms, about 1.6 seconds of frames, after which the assert below
        // fails if the drawer is still closed.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            later(16);
            window.draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
