/*
 * Exercises the registration form reached through LoginActivity's register button. It covers a
 * full valid sign-up followed by the email and OTP checks, the order in which each empty or
 * invalid field is reported, and a form opened without a network. submit presses register and
 * waits for the expected snackbar. pickDate and date share the same "years before today"
 * arithmetic, so the birth-date field text can be predicted.
 */
package com.raltavan.auth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.get;
import static com.raltavan.TestSupport.lastOutbox;
import static com.raltavan.TestSupport.launch;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.submitSignIn;
import static com.raltavan.TestSupport.uniqueMobile;
import static com.raltavan.TestSupport.waitDialog;
import static com.raltavan.TestSupport.waitFor;
import static com.raltavan.TestSupport.waitSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void registeredAccountSignsInOnceVerified() throws Exception {
        String mobile = uniqueMobile();
        // The email embeds the mobile number, so both vary together from one run to the next.
        String email = "kiran" + mobile + "@test.example";
        RegisterActivity register = open();
        type(register, R.id.et_email, email);
        type(register, R.id.et_firstName, "Kiran");
        type(register, R.id.et_lastName, "Rao");
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirmPassword, "secret1");
        pickDate(register, 25);
        type(register, R.id.et_mobileNo, mobile);
        register.findViewById(R.id.btn_registerFree).performClick();
        waitDialog("Thank you for registering. Please verify your email address with the link sent to " + email
                + " and your mobile number with the OTP sent to it.").findViewById(R.id.yes_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        // Until the email link is opened, sign-in is refused with this dialog and no screen is
        // started.
        LoginActivity refused = submitSignIn(email, "secret1");
        waitDialog("Please verify your email address first. A verification link has been sent to " + email + ".");
        assertNull(shadowOf(refused).getNextStartedActivity());

        get(lastOutbox("email", email).getString("link"));
        // With the email confirmed, the login response yields the code that verifyOTP needs
        // alongside the SMS code.
        String code = api("user", "login", "username", email, "password", "secret1").getJSONObject("result").getString("mobile_validate_string");
        api("user", "verifyOTP", "otp", lastOutbox("sms", mobile).getString("otp"), "mobile_validate_string", code);
        // Both checks done, the same credentials now open MainActivity.
        LoginActivity login = submitSignIn(email, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        JSONObject profile = api("user", "login", "username", mobile, "password", "secret1").getJSONObject("result");
        assertEquals("Kiran Rao", profile.getString("full_name"));
        // The gender and country-code spinners were left untouched, so these are the values stored
        // for their default entries.
        assertEquals("1", profile.getString("gender"));
        assertEquals("+91", profile.getString("country_code"));
    }

    @Test
    public void theFormIsCheckedInOrderAndATakenEmailIsRefused() throws Exception {
        RegisterActivity register = open();
        submit(register, "Please enter email address.");
        // Each row types one value and expects the next message, so the rows only pass in this
        // order. Each message names the first field that is still empty or invalid. For example,
        // "abc12" has five characters and is refused, while "abc123" has six and moves on to the
        // confirm field.
        Object[][] steps = {
                {R.id.et_email, "someone", "Please enter a valid email address."},
                {R.id.et_email, "someone" + uniqueMobile() + "@test.example", "Please enter first name."},
                {R.id.et_firstName, "Asha", "Please enter last name."},
                {R.id.et_lastName, "Iyer", "Please enter password."},
                {R.id.et_password, "abc12", "Please enter minimum 6 characters."},
                {R.id.et_password, "abc123", "Please enter confirm password."},
                {R.id.et_confirmPassword, "abc124", "Password and confirm password doesn't match."},
                {R.id.et_confirmPassword, "abc123", "Please select birth date."},
        };
        for (Object[] step : steps) {
            type(register, (Integer) step[0], (String) step[1]);
            submit(register, (String) step[2]);
        }

        // With the default gender, a birth date 20 years back is refused and the field emptied,
        // while 21 years back is shown.
        EditText date = register.findViewById(R.id.et_datepicker);
        pickDate(register, 20);
        waitSnackbar(register.getWindow().getDecorView(), "Please select a valid date.");
        assertEquals("", date.getText().toString());
        pickDate(register, 21);
        assertEquals(date(21), date.getText().toString());
        ((Spinner) register.findViewById(R.id.spinner_gender)).setSelection(1);
        // Changing the gender clears the chosen date, so the field is polled until it is empty.
        waitFor(() -> date.getText().length() == 0);
        // With the second gender entry the limit is lower: 17 years back is refused and 18
        // accepted.
        pickDate(register, 17);
        assertEquals("", date.getText().toString());
        pickDate(register, 18);
        assertEquals(date(18), date.getText().toString());
        submit(register, "Please enter mobile no.");

        // Nine digits are refused under the default country code.
        type(register, R.id.et_mobileNo, "987650000");
        submit(register, "Please enter a valid mobile no.");
        ((Spinner) register.findViewById(R.id.spinner_code)).setSelection(1);
        // After switching to the second country code, the same nine digits pass. Validation then
        // reaches the server, which reports this email as taken.
        type(register, R.id.et_email, "aarav@demo.example");
        submit(register, "This email address is already registered.");
        // Eight digits are still refused under the second code.
        type(register, R.id.et_mobileNo, "98765000");
        submit(register, "Please enter a valid mobile no.");
    }

    @Test
    public void theFormOpenedOfflineWorksOnceTheNetworkIsBack() throws Exception {
        // The current network info is kept so it can be restored. Removing it before the screen
        // opens makes the screen's startup see no connection and show the toast.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        RegisterActivity register = open();
        assertEquals(register.getString(R.string.No_Internet_Connection), ShadowToast.getTextOfLatestToast());

        // Once the network is restored, the date picker and validation work on the same screen
        // instance, and its sign-in button returns to LoginActivity.
        shadowOf(network).setActiveNetworkInfo(online);
        pickDate(register, 25);
        assertEquals(date(25), ((EditText) register.findViewById(R.id.et_datepicker)).getText().toString());
        submit(register, "Please enter email address.");
        register.findViewById(R.id.btn_SignIn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
    }

    /**
     * Reaches the form the way a user does, from the login screen's register button, and builds
     * the activity from the intent that screen started.
     */
    private static RegisterActivity open() {
        LoginActivity login = launch();
        login.findViewById(R.id.btn_registerFree).performClick();
        Intent next = nextStarted(login);
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submit(RegisterActivity a, String snackbar) {
        a.findViewById(R.id.btn_registerFree).performClick();
        waitSnackbar(a.getWindow().getDecorView(), snackbar);
    }

    /** Picks today's date that many years ago in the birth-date picker. */
    private static void pickDate(RegisterActivity a, int yearsAgo) {
        Calendar c = Calendar.getInstance();
        // Calendar.add on YEAR keeps month and day. On 29 February with a non-leap target year it
        // moves to the 28th, which date() computes the same way.
        c.add(Calendar.YEAR, -yearsAgo);
        a.findViewById(R.id.et_datepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper, so the picker's date callback and any snackbar are handled before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String date(int yearsAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        // Formats as day/month/year with two-digit day and month. MONTH is zero-based, so a month
        // index of 2 prints as "03". Locale.US keeps ASCII digits whatever the default locale.
        return String.format(Locale.US, "%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }
}
