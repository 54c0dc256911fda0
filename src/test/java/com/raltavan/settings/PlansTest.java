/*
 * Robolectric test for the subscription plans screen. It checks that three plans are listed with
 * their names and prices. Buying Gold must start the PayPal service and the PayPal payment
 * activity with that plan's amount, currency and description. The server must report no extra days
 * until an approved result is fed back; after that it must report 90, and the screen's
 * remaining-days text must update. approved builds that result intent by reflection, and remaining
 * reads the server's day count.
 */
package com.raltavan.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.PremiumMembershipFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Reads the text of the TextView with the given id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns remaining_days from the server's plan response as a string, so comparisons are
     * against "0" and "90", not numbers.
     */
    private static String remaining(JSONObject me) throws Exception {
        return api("membership", "getMembershipPlans", "user_id", me.getString("_id")).getString("remaining_days");
    }

    /** What PayPal's PaymentActivity hands back on an approved payment; only a test can make one here. */
    private static Intent approved(PayPalPayment payment, String id) throws Exception {
        // Neither constructor is public, so both are looked up by their exact parameter lists and
        // opened with setAccessible; the arguments must follow that declared order.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        // Wraps the same PayPalPayment the app requested, so the amount and description in the
        // confirmation match what was asked.
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("live", payment,
                proof.newInstance("approved", id, "2024-01-01T10:00:00Z", PayPalPayment.PAYMENT_INTENT_SALE, "")));
    }

    @Test
    public void plansShowAndBuyingStartsPayPalAndOnlyAConfirmedPaymentAddsDays() throws Exception {
        JSONObject me = newMember("Mira", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.tv_premium, PremiumMembershipFragment.class);
        assertEquals("SUBSCRIPTION PLANS", MainActivity.tv_title.getText().toString());
        ListView plans = main.findViewById(R.id.listview);
        // Also waits until more than one row is laid out, because the Gold row is read with
        // getChildAt(1).
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 3 && plans.getChildCount() > 1);
        assertEquals("You have 0 days remaining", ((TextView) main.findViewById(R.id.tv_remaing_time)).getText().toString());
        View gold = plans.getChildAt(1);
        assertEquals("Silver", text(plans.getChildAt(0), R.id.tv_months));
        assertEquals("Gold", text(gold, R.id.tv_months));
        assertEquals("\u20B92499", text(gold, R.id.tv_pay));
        assertEquals("A$ 49.00", text(gold, R.id.tv_pay2));

        // The buy button in the Gold row starts the purchase.
        gold.findViewById(R.id.btn_registerFree).performClick();
        // Each shadow getter takes the next recorded start; the service is checked first, and then
        // the activity started for a result.
        assertEquals(PayPalService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        PayPalPayment payment = pay.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The requested payment is read back as JSON to check the amount, currency code and short
        // description.
        JSONObject asked = payment.toJSONObject();
        assertEquals("49.00", asked.getString("amount"));
        assertEquals("AUD", asked.getString("currency_code"));
        assertEquals("Gold", asked.getString("short_description"));
        // Starting PayPal on its own must credit nothing, so the server still reports 0 days.
        settle();
        assertEquals("0", remaining(me));

        // Feeds RESULT_OK with the built confirmation back to the activity; the payment id is made
        // from the member's _id.
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_OK, approved(payment, "PAY-" + me.getString("_id")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for your payment. You now have 90 days of membership.\n", ShadowToast.getTextOfLatestToast());
        assertEquals("90", remaining(me));
        // The screen's remaining-days text is read from the fragment held in
        // AppController.fragment, only once it is resumed and has a view, and it must reach 90.
        waitFor(() -> AppController.fragment.isResumed() && AppController.fragment.getView() != null);
        TextView days = AppController.fragment.getView().findViewById(R.id.tv_remaing_time);
        waitFor(() -> days.getText().toString().equals("You have 90 days remaining"));
    }
}
