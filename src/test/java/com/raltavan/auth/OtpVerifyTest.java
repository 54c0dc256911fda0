/*
 * Drives the mobile-number check end to end against the API, starting from a member whose email is
 * already confirmed. The member signs in and is sent to the OTP screen. There the member must type
 * the code from the SMS outbox, after which signing in with the mobile number works. Server state
 * is read back through api and the outbox helpers, so each assertion compares what the screen did
 * with what the server recorded.
 */
package com.raltavan.auth;

import android.content.Intent;
import android.widget.EditText;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.OtpVerify;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.get;
import static com.raltavan.TestSupport.lastOutbox;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.outbox;
import static com.raltavan.TestSupport.register;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.submitSignIn;
import static com.raltavan.TestSupport.waitDialog;
import static com.raltavan.TestSupport.waitSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtpVerifyTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    private static final String SENT = "An OTP has been sent to your mobile number.";

    @Test
    public void theOtpFromTheSmsVerifiesTheMobileNumber() throws Exception {
        JSONObject me = register("Usha", "2");
        String mobile = me.getString("mobile");
        get(lastOutbox("email", me.getString("email")).getString("link"));
        // The login response carries the validation code that the sign-in screen must pass on as
        // redirect_code, checked below.
        String code = api("user", "login", "username", mobile, "password", "secret1").getJSONObject("result").getString("mobile_validate_string");
        // Counted before the OTP screen opens, so the SMS it triggers can be checked as increments
        // whatever earlier steps sent.
        int sent = outbox("sms", mobile).size();

        LoginActivity login = submitSignIn(me.getString("email"), "secret1");
        waitDialog("Please verify your mobile number with the OTP sent to it.").findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(login);
        assertEquals(OtpVerify.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("redirect_code"));
        assertEquals(1, next.getIntExtra("type", 0));

        OtpVerify otp = Robolectric.buildActivity(OtpVerify.class, next).setup().get();
        waitDialog(SENT).findViewById(R.id.yes_btn).performClick();
        // Opening the screen sends one SMS, and the resend button sends a second.
        assertEquals(sent + 1, outbox("sms", mobile).size());
        otp.findViewById(R.id.btn_ResendOtp).performClick();
        waitDialog(SENT).findViewById(R.id.yes_btn).performClick();
        assertEquals(sent + 2, outbox("sms", mobile).size());

        EditText field = otp.findViewById(R.id.et_PleaseEnterOtp);
        otp.findViewById(R.id.btn_verify_OTP).performClick();
        waitSnackbar(otp.getWindow().getDecorView(), "Please enter OTP.");
        // Read after the resend, so this is the newest code sent.
        String right = lastOutbox("sms", mobile).getString("otp");
        // Always types six digits that differ from the real code: if the code sent happens to be
        // 123456, 654321 is typed instead.
        field.setText(right.equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.btn_verify_OTP).performClick();
        waitDialog("The OTP you entered is incorrect.").findViewById(R.id.yes_btn).performClick();

        field.setText(right);
        otp.findViewById(R.id.btn_verify_OTP).performClick();
        waitDialog("Your mobile number has been verified. Please log in.").findViewById(R.id.yes_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertTrue(otp.isFinishing());
        // The number that was unverified at the start now works as a user name.
        signIn(mobile, "secret1");
    }
}
