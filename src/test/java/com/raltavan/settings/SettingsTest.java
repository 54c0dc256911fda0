/*
 * Robolectric tests for the settings menu and its screens. They check that each menu row opens its
 * fragment with the right title. They also check that the privacy switch is stored both locally
 * and on the server, and that notification switches load and save, even when the app is left
 * straight after saving. Deactivate and delete both need a reason, clear the stored _id and lead
 * to the login screen. A delete the server refuses keeps the session. Change password must
 * validate its fields and check the old password. Each test starts from settings, opens a screen
 * with row, and checks results through snackbars, dialogs, toasts and direct API calls.
 */
package com.raltavan.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Switch;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.AccountLifeFragment;
import com.raltavan.fragment.BlockUsersSetting;
import com.raltavan.fragment.ChangePasswordFragment;
import com.raltavan.fragment.DashBoradFragment;
import com.raltavan.fragment.NotificationSettingFragment;
import com.raltavan.fragment.PrivacySettingFragment;
import com.raltavan.fragment.SettingFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Signs in, opens Settings from the drawer and checks the shared title, so every test starts
     * on the settings menu.
     */
    private static MainActivity settings(JSONObject me) throws Exception {
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.rl_setting, SettingFragment.class);
        assertEquals("SETTINGS", MainActivity.tv_title.getText().toString());
        return main;
    }

    /**
     * Clicks a menu row and waits until AppController.fragment is an instance of the expected
     * class and resumed. Only then does it compare the shared title view, because the title is set
     * when the new screen opens.
     */
    private static void row(MainActivity main, int row, Class<?> screen, String title) {
        main.findViewById(row).performClick();
        waitFor(() -> screen.isInstance(AppController.fragment) && AppController.fragment.isResumed());
        assertEquals(title, MainActivity.tv_title.getText().toString());
    }

    /**
     * Signs in through the API to read stored account fields; callers read "status" or "result"
     * from the returned object.
     */
    private static JSONObject profile(JSONObject me, String password) throws Exception {
        return api("user", "login", "username", me.getString("email"), "password", password);
    }

    /**
     * Reads the text of a dialog's msg_txt view; callers first wait until a dialog with that view
     * exists.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.msg_txt)).getText().toString();
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        MainActivity main = settings(newMember("Sara", "2"));
        // Three parallel arrays: the row, the fragment class and the title at the same index
        // belong together.
        int[] rows = {R.id.rl_tv_privacy_setting, R.id.rl_tv_sett_not, R.id.rl_tv_account, R.id.rl_tv_changePassword, R.id.rl_tv_block_user_list};
        Class<?>[] screens = {PrivacySettingFragment.class, NotificationSettingFragment.class, AccountLifeFragment.class,
                ChangePasswordFragment.class, BlockUsersSetting.class};
        String[] titles = {"PRIVACY SETTING", "NOTIFICATION SETTING", "ACCOUNT SETTING", "CHANGE PASSWORD", "BLOCKED USERS"};
        for (int i = 0; i < rows.length; i++) {
            // Opening a row leaves the menu, so from the second row on the menu is opened again
            // through the drawer.
            if (i > 0) drawer(main, R.id.rl_setting, SettingFragment.class);
            row(main, rows[i], screens[i], titles[i]);
        }
    }

    @Test
    public void privateAccountSwitchSaves() throws Exception {
        JSONObject me = newMember("Pia", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_privacy_setting, PrivacySettingFragment.class, "PRIVACY SETTING");
        Switch privacy = main.findViewById(R.id.toggle_switch_privacy);
        // A new member starts public. The first click must store "1" locally and on the server,
        // and the second must set both back to "0".
        assertFalse(privacy.isCheck());
        privacy.performClick();
        waitFor(() -> PreferenceUtils.getString(main, "account_status").equals("1"));
        assertEquals("Your account is now private.\n", snackbar(main.getWindow().getDecorView()));
        assertEquals("1", profile(me, "secret1").getJSONObject("result").getString("account_status"));
        privacy.performClick();
        waitFor(() -> PreferenceUtils.getString(main, "account_status").equals("0"));
        assertEquals("0", profile(me, "secret1").getJSONObject("result").getString("account_status"));
    }

    @Test
    public void notificationSettingsLoadAndSave() throws Exception {
        JSONObject me = newMember("Nora", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_sett_not, NotificationSettingFragment.class, "NOTIFICATION SETTING");
        Switch push = main.findViewById(R.id.toggle_switch_push_notification);
        Switch internal = main.findViewById(R.id.toggle_switch_internalNotification);
        Switch email = main.findViewById(R.id.toggle_switch_email_notification);
        // All three switches load as on for a new member. Turning push and email off and saving
        // must give the stored flags "0", "1", "0".
        waitFor(() -> push.isCheck() && internal.isCheck() && email.isCheck());
        push.performClick();
        email.performClick();
        main.findViewById(R.id.btn_save).performClick();
        // Saving returns to the settings menu, and the toast confirms it.
        waitFor(() -> AppController.fragment instanceof SettingFragment && AppController.fragment.isResumed());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("settings are saved successfully"));
        JSONObject saved = api("notification", "getMobileNotificationSetting", "user_id", me.getString("_id")).getJSONObject("result");
        assertEquals("0", saved.getString("push_setting"));
        assertEquals("1", saved.getString("internal_notification"));
        assertEquals("0", saved.getString("email_setting"));

        // On reopening, the test waits for internal to load as on before reading the others, so
        // their off states come from the server load and not from defaults.
        row(main, R.id.rl_tv_sett_not, NotificationSettingFragment.class, "NOTIFICATION SETTING");
        Switch internal2 = main.findViewById(R.id.toggle_switch_internalNotification);
        waitFor(internal2::isCheck);
        assertFalse(((Switch) main.findViewById(R.id.toggle_switch_push_notification)).isCheck());
        assertFalse(((Switch) main.findViewById(R.id.toggle_switch_email_notification)).isCheck());
    }

    @Test
    public void leavingTheAppRightAfterSavingNotificationSettingsKeepsTheSave() throws Exception {
        JSONObject me = newMember("Noel", "1");
        // The hosted sign-in keeps a controller so the app can be left right after Save is
        // pressed; the server must still hold push off afterwards.
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        MainActivity main = host.get();
        drawer(main, R.id.rl_setting, SettingFragment.class);
        row(main, R.id.rl_tv_sett_not, NotificationSettingFragment.class, "NOTIFICATION SETTING");
        Switch push = main.findViewById(R.id.toggle_switch_push_notification);
        waitFor(push::isCheck);
        push.performClick();
        main.findViewById(R.id.btn_save).performClick();
        leaveApp(host);
        settle();
        assertEquals("0", api("notification", "getMobileNotificationSetting", "user_id", me.getString("_id"))
                .getJSONObject("result").getString("push_setting"));
    }

    @Test
    public void deactivateNeedsAReasonAndLeadsToReactivation() throws Exception {
        JSONObject me = newMember("Dina", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_account, AccountLifeFragment.class, "ACCOUNT SETTING");
        // With an empty reason, Yes must only show a snackbar on the reason dialog's own window.
        main.findViewById(R.id.btn_deacticate).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        reason.findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("Please enter deactivate account reason.", snackbar(reason.getWindow().getDecorView()));
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Taking a break");
        reason.findViewById(R.id.btn_yes).performClick();
        // Waits for the next dialog that has a msg_txt view. That is the confirmation, and by then
        // the reason dialog is closed and the stored _id is empty.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your account has been deactivated. You can activate it again when you log in.\n", message(done));
        assertFalse(reason.isShowing());
        assertEquals("", PreferenceUtils.getString(main, "_id"));

        // Confirming must start LoginActivity and finish the main activity.
        done.findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The login screen is built from the intent that was just started. Signing in with the old
        // password must bring a new dialog, not the earlier one, that offers to activate the
        // account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText(me.getString("email"));
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_SignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Your account is deactivated. Do you want to activate it again?\n", message(offer));
        assertEquals("Activate Account", ((TextView) offer.findViewById(R.id.yes_btn)).getText().toString());
    }

    @Test
    public void deleteClearsTheSessionAndTheAccountCanNoLongerSignIn() throws Exception {
        JSONObject me = newMember("Dev", "1");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_account, AccountLifeFragment.class, "ACCOUNT SETTING");
        // Unlike deactivate, delete with a reason moves straight to login with no confirmation
        // dialog, and the stored _id is cleared.
        main.findViewById(R.id.btn_delete).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Found someone");
        reason.findViewById(R.id.btn_yes).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getString(main, "_id"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText(me.getString("email"));
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_SignIn).performClick();
        // The deleted account must be refused at sign-in with the invalid-credentials message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        assertEquals("Invalid email/mobile number or password.\n", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void deleteNeedsAReasonAndStaysOnAFailure() throws Exception {
        JSONObject me = newMember("Dora", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_account, AccountLifeFragment.class, "ACCOUNT SETTING");
        main.findViewById(R.id.btn_delete).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        reason.findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("Please enter delete account reason.", snackbar(reason.getWindow().getDecorView()));

        // The account is deleted through the API first, so the app's own delete must fail with
        // "Account not found." The activity must stay open, no activity may be started, and the
        // stored _id must be kept.
        api("user", "deleteAccount", "user_id", me.getString("_id"), "delete_reason", "From another device");
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Found someone");
        reason.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "Account not found.\n".equals(snackbar(reason.getWindow().getDecorView())));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(me.getString("_id"), PreferenceUtils.getString(main, "_id"));
    }

    /**
     * Fills the old, new and confirm fields and presses the button; the callers wait for the
     * result themselves.
     */
    private static void change(MainActivity main, String old, String password, String confirm) {
        ((EditText) main.findViewById(R.id.et_oldePassword)).setText(old);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        ((EditText) main.findViewById(R.id.et_confirmPassword)).setText(confirm);
        main.findViewById(R.id.btn_changePassword).performClick();
    }

    @Test
    public void changePasswordLeadsToTheDashboardAndTheNewPasswordSignsIn() throws Exception {
        JSONObject me = newMember("Cara", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_changePassword, ChangePasswordFragment.class, "CHANGE PASSWORD");
        // A valid change shows a success dialog, and confirming it must lead to the dashboard.
        // Signing in again with the new password then has to succeed.
        change(main, "secret1", "newpass1", "newpass1");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your password has been changed successfully.\n", message(done));
        done.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> AppController.fragment instanceof DashBoradFragment && AppController.fragment.isResumed());
        signIn(me.getString("email"), "newpass1");
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        JSONObject me = newMember("Cleo", "2");
        MainActivity main = settings(me);
        row(main, R.id.rl_tv_changePassword, ChangePasswordFragment.class, "CHANGE PASSWORD");
        // Each row holds old, new, confirm and the expected toast, in the order the checks run.
        // "abc" is 3 characters, under the minimum of 6. The last row differs only in letter case,
        // so the match must be case-sensitive.
        String[][] cases = {
                {"", "", "", "Please enter old password."},
                {"abc", "", "", "Please enter minimum 6 characters long old password."},
                {"secret1", "", "", "Please enter new password."},
                {"secret1", "abc", "", "Please enter minimum 6 characters long new password."},
                {"secret1", "newpass1", "", "Please enter confirm password."},
                {"secret1", "newpass1", "Newpass1", "Your password and confirm password doesn't match."}};
        // Validation errors must come only as toasts, so the count of shown dialogs must not
        // change.
        int shown = ShadowDialog.getShownDialogs().size();
        for (String[] c : cases) {
            change(main, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // "wrong12" is 7 characters, so it passes the local checks; the server rejects it, and the
        // old password must still sign in.
        change(main, "wrong12", "newpass1", "newpass1");
        waitFor(() -> "Your old password is incorrect.\n".equals(snackbar(main.getWindow().getDecorView())));
        assertEquals("success", profile(me, "secret1").getString("status"));
    }
}
