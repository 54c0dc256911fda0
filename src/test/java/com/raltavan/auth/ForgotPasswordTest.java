/*
 * Robolectric tests of the sign-in screen's forgot-password dialog, by e-mail and by mobile,
 * against the server replacement. open() taps the link and picks a spinner row. Each test first
 * enters a bad value and waits for the validation Snackbar, then enters a good value and checks
 * what the outbox recorded. The mobile route continues through the OTP screen and the new-password
 * form, and ends by signing in with the new password.
 */
package com.raltavan.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.TestSupport;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.OtpVerify;
import com.raltavan.activity.UpdatePassword;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.launch;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.outbox;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.submitSignIn;
import static com.raltavan.TestSupport.waitDialog;
import static com.raltavan.TestSupport.waitFor;
import static com.raltavan.TestSupport.waitSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void byEmailTheServerSendsTheLink() throws Exception {
        JSONObject me = newMember("Lena", "2");
        LoginActivity login = launch();
        AlertDialog forgot = open(login, 0);
        EditText field = forgot.findViewById(R.id.et_email_frgtn);

        // Not an e-mail address, so the client rejects it. The Snackbar lands in the dialog's own
        // window, so that window's decor view is searched rather than the activity's.
        field.setText("lena.example");
        forgot.findViewById(R.id.btn_reset_pass).performClick();
        waitSnackbar(forgot.getWindow().getDecorView(), "Please enter a valid email address.");

        field.setText(me.getString("email"));
        forgot.findViewById(R.id.btn_reset_pass).performClick();
        // On success a message dialog replaces the forgot dialog.
        waitDialog("A link to reset your password has been sent to your email address.");
        assertFalse(forgot.isShowing());
        JSONObject mail = TestSupport.lastOutbox("email", me.getString("email"));
        assertEquals("Reset your password", mail.getString("subject"));
        // The link in the outbox mail must serve a page with a field named password.
        assertTrue(TestSupport.get(mail.getString("link")).contains("name=\"password\""));
    }

    @Test
    public void byMobileOpensTheOtpScreenWithTheRedirectCode() throws Exception {
        JSONObject me = newMember("Ravi", "1");
        LoginActivity login = launch();
        AlertDialog forgot = open(login, 1);
        EditText field = forgot.findViewById(R.id.et_email_frgtn);
        View reset = forgot.findViewById(R.id.btn_reset_pass);

        // Dropping the first digit leaves nine digits, which the client rejects before sending
        // anything.
        field.setText(me.getString("mobile").substring(1));
        reset.performClick();
        waitSnackbar(forgot.getWindow().getDecorView(), "Please enter valid mobile number.");

        // A fresh number passes the client check but has no account on the server. The dialog
        // stays open so the member can try again.
        field.setText(TestSupport.uniqueMobile());
        reset.performClick();
        waitDialog("No account is registered with this mobile number.");
        assertTrue(forgot.isShowing());

        // Counting the SMS messages first lets the test check that exactly one more is sent to
        // this number.
        int sent = outbox("sms", me.getString("mobile")).size();
        field.setText(me.getString("mobile"));
        reset.performClick();
        Intent next = nextStarted(login);
        assertEquals(OtpVerify.class.getName(), next.getComponent().getClassName());
        // The OTP screen receives type 2 and a redirect code. Resending the OTP with that code
        // through the API proves the server accepts it.
        assertEquals(2, next.getIntExtra("type", 0));
        assertFalse(forgot.isShowing());
        assertEquals(sent + 1, outbox("sms", me.getString("mobile")).size());
        JSONObject resend = api("user", "forgotResendMobileOTP", "code", next.getStringExtra("redirect_code"), "type", "2");
        assertEquals("success", resend.getString("status"));
    }

    @Test
    public void theVerifiedCodeResetsThePassword() throws Exception {
        JSONObject me = newMember("Gita", "2");
        LoginActivity login = launch();
        AlertDialog forgot = open(login, 1);
        ((EditText) forgot.findViewById(R.id.et_email_frgtn)).setText(me.getString("mobile"));
        forgot.findViewById(R.id.btn_reset_pass).performClick();
        OtpVerify otp = Robolectric.buildActivity(OtpVerify.class, nextStarted(login)).setup().get();
        // The OTP screen reports the sent code in a dialog on arrival, and the test dismisses it
        // before typing the code.
        waitDialog("An OTP has been sent to your mobile number.").findViewById(R.id.yes_btn).performClick();
        ((EditText) otp.findViewById(R.id.et_PleaseEnterOtp)).setText(TestSupport.lastOutbox("sms", me.getString("mobile")).getString("otp"));
        otp.findViewById(R.id.btn_verify_OTP).performClick();
        waitDialog("The OTP is verified. Please set your new password.").findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(otp);
        assertEquals(UpdatePassword.class.getName(), next.getComponent().getClassName());

        UpdatePassword update = Robolectric.buildActivity(UpdatePassword.class, next).setup().get();
        EditText password = update.findViewById(R.id.et_password);
        EditText confirm = update.findViewById(R.id.et_confirmPassword);
        // Each row holds the new password, the confirmation and the expected Snackbar. The rows
        // follow the order of the form's checks, and each one fails only the next check: empty,
        // under six characters, confirmation empty, confirmation short, mismatch.
        String[][] steps = {
                {"", "", "Please enter new password."},
                {"abc", "", "Please enter minimum 6 characters long new password."},
                {"newpass1", "", "Please enter confirm password."},
                {"newpass1", "abc", "Please enter minimum 6 characters long confirm password."},
                {"newpass1", "newpass2", "Your new password and confirm password doesn't match."},
        };
        for (String[] step : steps) {
            password.setText(step[0]);
            confirm.setText(step[1]);
            update.findViewById(R.id.btn_updatePassword).performClick();
            waitSnackbar(update.getWindow().getDecorView(), step[2]);
        }
        // The password field still holds newpass1 from the last row, so a matching confirmation
        // completes the reset.
        confirm.setText("newpass1");
        update.findViewById(R.id.btn_updatePassword).performClick();
        waitDialog("Your password has been reset. Please log in with your new password.").findViewById(R.id.yes_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(update).getComponent().getClassName());

        // The old password must now be refused, here with the mobile number as user name.
        submitSignIn(me.getString("mobile"), me.getString("password"));
        waitDialog("Invalid email/mobile number or password.");
        // signIn asserts that the dashboard opens, so the new password is accepted with the
        // e-mail.
        signIn(me.getString("email"), "newpass1");
    }

    /**
     * Opens the forgot dialog and selects a spinner row: 0 for e-mail, 1 for mobile.
     */
    private static AlertDialog open(LoginActivity login, int type) {
        login.findViewById(R.id.tv_forgot_password).performClick();
        AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
        Spinner select = forgot.findViewById(R.id.spinner_select);
        select.setSelection(type);
        String hint = type == 0 ? "Enter your email address*" : "Enter your mobile number*";
        // Waiting for the field's hint to change confirms that the spinner's selection handler ran
        // before the test types into the field.
        waitFor(() -> hint.equals(((EditText) forgot.findViewById(R.id.et_email_frgtn)).getHint().toString()));
        return forgot;
    }
}
