/*
 * Covers signing in from LoginActivity with members created on the server. It checks the profile
 * fields kept in preferences after success, and the snackbars and dialog for empty fields and a
 * wrong password. It also follows the remember-me checkbox across three fresh launches, and
 * reactivating a deactivated account from the sign-in dialog. Preferences written by one launch
 * are what the next launch in the same test reads back.
 */
package com.raltavan.auth;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.DashBoradFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.launch;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.submitSignIn;
import static com.raltavan.TestSupport.waitDialog;
import static com.raltavan.TestSupport.waitFor;
import static com.raltavan.TestSupport.waitSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void signInStoresTheProfileAndOpensTheDashboard() throws Exception {
        JSONObject me = newMember("Nila", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));

        // The dashboard fragment is polled for rather than asserted at once, and preferences are
        // read only after it appears.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DashBoradFragment);
        assertEquals(me.getString("_id"), PreferenceUtils.getString(main, "_id"));
        assertEquals(me.getString("email"), PreferenceUtils.getString(main, "email"));
        assertEquals(me.getString("full_name"), PreferenceUtils.getString(main, "full_name"));
        // The server's mobile field is stored under the key mobile_number.
        assertEquals(me.getString("mobile"), PreferenceUtils.getString(main, "mobile_number"));
        assertEquals("2", PreferenceUtils.getString(main, "gender"));
        // Only the scheme prefix is checked, since the image URL comes from the server.
        assertTrue(PreferenceUtils.getString(main, "image_path").startsWith("http"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        JSONObject me = newMember("Omar", "1");
        LoginActivity login = launch();
        View root = login.getWindow().getDecorView();
        // Checks stop at the first empty field. With nothing typed only the user name message
        // appears; with the user name filled, the message moves on to the password.
        login.findViewById(R.id.btn_SignIn).performClick();
        waitSnackbar(root, "Please enter email address/mobile number.");
        ((EditText) login.findViewById(R.id.et_userName)).setText(me.getString("email"));
        login.findViewById(R.id.btn_SignIn).performClick();
        waitSnackbar(root, "Please enter password.");

        LoginActivity wrong = submitSignIn(me.getString("email"), "wrong-one");
        waitDialog("Invalid email/mobile number or password.");
        // A refused password leaves the user on the login screen with nothing started.
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheUserNameButNeverKeepsThePassword() throws Exception {
        JSONObject me = newMember("Tara", "2");
        LoginActivity first = launch();
        ((EditText) first.findViewById(R.id.et_userName)).setText(me.getString("mobile"));
        ((EditText) first.findViewById(R.id.et_password)).setText(me.getString("password"));
        // performClick toggles the box, so it is checked for this sign-in.
        first.findViewById(R.id.checkbox).performClick();
        first.findViewById(R.id.btn_SignIn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // A new launch reads what the first sign-in remembered: the mobile number and the checked
        // box. The password field and its stored copy stay empty.
        LoginActivity second = launch();
        assertEquals(me.getString("mobile"), ((EditText) second.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("", ((EditText) second.findViewById(R.id.et_password)).getText().toString());
        assertEquals("", PreferenceUtils.getStringRemember(second, "password_remember"));
        assertTrue(((CheckBox) second.findViewById(R.id.checkbox)).isChecked());
        ((EditText) second.findViewById(R.id.et_password)).setText(me.getString("password"));
        // This click unchecks the box, and the third launch shows that signing in unchecked
        // cleared the remembered user name.
        second.findViewById(R.id.checkbox).performClick();
        second.findViewById(R.id.btn_SignIn).performClick();
        nextStarted(second);

        LoginActivity third = launch();
        assertEquals("", ((EditText) third.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("", ((EditText) third.findViewById(R.id.et_password)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aDeactivatedAccountIsActivatedFromTheSignInDialog() throws Exception {
        JSONObject me = newMember("Ivan", "1");
        // Deactivation goes through the API, so the app only learns of it at sign-in.
        api("user", "deactivateAccount", "user_id", me.getString("_id"), "reason", "a break");

        LoginActivity login = submitSignIn(me.getString("email"), me.getString("password"));
        Dialog offer = waitDialog("Your account is deactivated. Do you want to activate it again?");
        assertEquals("Cancel", ((Button) offer.findViewById(R.id.no_btn)).getText().toString());
        // Cancel only dismisses the offer; pressing sign-in again brings it back.
        offer.findViewById(R.id.no_btn).performClick();
        assertFalse(offer.isShowing());

        login.findViewById(R.id.btn_SignIn).performClick();
        offer = waitDialog("Your account is deactivated. Do you want to activate it again?");
        Button activate = offer.findViewById(R.id.yes_btn);
        assertEquals("Activate Account", activate.getText().toString());
        activate.performClick();
        waitDialog("Your account has been activated successfully.").findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The offer dialog is gone once the success dialog has been confirmed.
        assertFalse(offer.isShowing());
        assertEquals(me.getString("_id"), PreferenceUtils.getString(login, "_id"));

        // Building MainActivity from the started intent confirms the dashboard opens for the
        // reactivated member, and a fresh API login reports the account active.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DashBoradFragment);
        JSONObject again = api("user", "login", "username", me.getString("email"), "password", me.getString("password"));
        assertEquals("1", again.getJSONObject("result").getString("is_user_active"));
    }
}
