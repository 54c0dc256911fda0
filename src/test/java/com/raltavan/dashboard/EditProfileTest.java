/*
 * Robolectric test of the profile edit form opened from the drawer. It checks that the form loads
 * the stored profile, rejects a blank first name, and then saves new names and new place,
 * profession, interest and religion choices. After saving, it checks the server record, saved
 * preferences, drawer header and dashboard all show the new values. Private helpers pick a spinner
 * entry by its label once the list holds it, read the stored profile back by logging in through
 * the API, and read a TextView's text.
 */
package com.raltavan.dashboard;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.ViewPagerAdapter;
import com.raltavan.fragment.DashBoradFragment;
import com.raltavan.fragment.EditProfileFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.drawer;
import static com.raltavan.TestSupport.later;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.snackbar;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void editProfileSavesWhatTheDashboardAndDrawerThenShow() throws Exception {
        JSONObject me = newMember("Nia", "2");
        String id = me.getString("_id");
        // Codes are stored for every place and choice field; the form must show them as names in
        // its spinners.
        api("user", "updateProfileMobile", "user_id", id, "first_name", "Nia", "last_name", "Test", "about", "Old about.",
                "country", "c1", "region", "r1", "city", "ct2", "profession", "p1", "interest", "i1", "religion", "rl1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        View form = drawer(main, R.id.btn_edit_profile1, EditProfileFragment.class).getView();
        assertEquals("Nia", text(form, R.id.et_firstName));
        assertEquals("Test", text(form, R.id.et_lastName));
        assertEquals("Old about.", text(form, R.id.et_about));
        int[] spinners = {R.id.spinner_country, R.id.spinner_region, R.id.spinner_city, R.id.spinner_profession, R.id.spinner_interest, R.id.spinner_religion};
        // stored lists, in spinner order, the label each spinner must show for the codes set
        // above; the spinner lists fill after the form opens, hence the wait.
        String[] stored = {"India", "Maharashtra", "Pune", "Engineer", "Music", "Hindu"};
        for (int i = 0; i < spinners.length; i++) {
            Spinner s = form.findViewById(spinners[i]);
            // The loop index changes, so it is copied to a fixed local the lambda can capture.
            String name = stored[i];
            waitFor(() -> s.getSelectedItem() != null && s.getSelectedItem().toString().equals(name));
        }

        ((EditText) form.findViewById(R.id.et_firstName)).setText(" ");
        // A single space counts as empty: save must show the snackbar and send nothing, so the
        // server still holds Nia.
        form.findViewById(R.id.btn_save).performClick();
        later(100);
        assertEquals("Please enter first name.", snackbar(main.getWindow().getDecorView()));
        assertEquals("Nia", profile(me).getString("first_name"));

        // choose waits until each label is listed, so region and city are picked only once their
        // lists hold the wanted entries.
        choose(form, R.id.spinner_country, "Australia");
        choose(form, R.id.spinner_region, "Victoria");
        choose(form, R.id.spinner_city, "Melbourne");
        choose(form, R.id.spinner_profession, "Teacher");
        choose(form, R.id.spinner_interest, "Travel");
        choose(form, R.id.spinner_religion, "Christian");
        ((EditText) form.findViewById(R.id.et_firstName)).setText("Noa");
        ((EditText) form.findViewById(R.id.et_lastName)).setText("Best");
        ((EditText) form.findViewById(R.id.et_about)).setText("New about.");
        form.findViewById(R.id.btn_save).performClick();
        // The wait looks for a showing dialog with a msg_txt view, the success message, not just
        // any dialog that appears first.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your profile has been updated successfully.\n", ((TextView) done.findViewById(R.id.msg_txt)).getText().toString());

        JSONObject saved = profile(me);
        // Each pair is a field and the value the server must now hold; the field name is passed as
        // the assert message so a failure names the field.
        String[][] sent = {{"first_name", "Noa"}, {"last_name", "Best"}, {"about", "New about."}, {"country", "c2"}, {"region", "r4"},
                {"city", "ct7"}, {"profession", "p3"}, {"interest", "i2"}, {"religion", "rl2"}};
        for (String[] kv : sent) assertEquals(kv[0], kv[1], saved.getString(kv[0]));
        // The chosen city and profession names are also kept in preferences, not only on the
        // server.
        assertEquals("Melbourne", PreferenceUtils.getString(main, "city_name"));
        assertEquals("Teacher", PreferenceUtils.getString(main, "profession_name"));
        assertEquals("Noa Best", MainActivity.tv_name1.getText().toString());
        assertEquals("Melbourne, Victoria, Australia", ((TextView) main.findViewById(R.id.tv_address1)).getText().toString());

        // Closing the success dialog leads back to the dashboard.
        done.findViewById(R.id.yes_btn).performClick();
        later(500);
        waitFor(() -> AppController.fragment instanceof DashBoradFragment && AppController.fragment.isResumed());
        View dashboard = AppController.fragment.getView();
        assertEquals("Noa Best", text(dashboard, R.id.tv_name));
        // The address joins profession, the member's age from the API record, a gender word, then
        // city, region and country.
        assertEquals("Teacher, " + me.getString("age") + " Years, Female, Melbourne, Victoria, Australia", text(dashboard, R.id.tv_address));
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        // Tab 0's page view may not exist yet, so the test selects it and waits for its view
        // before reading the about text.
        waitFor(() -> pager.getAdapter() != null);
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(0).select();
        later(100);
        waitFor(() -> ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        assertEquals("New about.", text(((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView(), R.id.tv_about));
    }

    /**
     * Selects a spinner entry by its label, waiting first until the adapter lists it, then lets
     * the app react before the next step.
     */
    private static void choose(View form, int spinner, String name) {
        Spinner s = form.findViewById(spinner);
        waitFor(() -> position(s, name) >= 0);
        s.setSelection(position(s, name));
        later(100);
    }

    /**
     * Returns the index of the first item whose text equals name, or -1; the loop re-checks the
     * adapter on each pass, so a spinner with no adapter yet also gives -1.
     */
    private static int position(Spinner s, String name) {
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
            if (s.getAdapter().getItem(i).toString().equals(name)) return i;
        return -1;
    }

    private static JSONObject profile(JSONObject member) throws Exception {
        // The API login answers with the member's stored record under result, so this reads what
        // the server holds rather than what the form shows.
        return api("user", "login", "username", member.getString("email"), "password", member.getString("password")).getJSONObject("result");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
