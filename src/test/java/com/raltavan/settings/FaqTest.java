/*
 * Robolectric tests for the FAQ screen reached from the main drawer. Each test signs in a newly
 * created member, opens the FAQ fragment and checks one of these: the category list, expanding and
 * collapsing a question, the mail link in the description, search filtering, or that leaving the
 * app while a load is pending does not crash. faq and openFaq are the two ways in: faq goes
 * through the drawer helper and then lets time pass, while openFaq keeps the activity controller
 * so the test can drive the lifecycle. categories reads category names back from the rendered
 * rows, and tap sends a raw touch pair.
 */
package com.raltavan.settings;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.FaqFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * JUnit applies this rule around every test in the class; what it checks is defined in
     * NothingInFlight.
     */
    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Opens the FAQ through the drawer and then advances 300 ms, the delay the leaving test gives
     * before the screen asks for its questions, so callers start with that request already made.
     */
    private static MainActivity faq() throws Exception {
        JSONObject me = newMember("Farah", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.tv_faq, FaqFragment.class);
        later(300);
        return main;
    }

    @Test
    public void leavingTheAppBeforeTheQuestionsArriveDoesNotCrash() throws Exception {
        JSONObject me = newMember("Fox", "1");
        // Left before the screen asks for them (300 ms after it opens) ...
        ActivityController<MainActivity> host = openFaq(me);
        leaveApp(host);
        later(300);
        // ... and after a search went out, before the reply.
        host = openFaq(me);
        ((EditText) host.get().findViewById(R.id.et_search)).setText("password");
        host.get().findViewById(R.id.btn_search).performClick();
        leaveApp(host);
        settle();
    }

    /**
     * Uses the hosted sign-in so a controller is returned, clicks the FAQ item directly and runs
     * pending fragment transactions at once, so the fragment is attached on return but no time has
     * been advanced.
     */
    private static ActivityController<MainActivity> openFaq(JSONObject me) throws Exception {
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        settle();
        host.get().findViewById(R.id.tv_faq).performClick();
        host.get().getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /**
     * Collects the textViewName of each child of linear_listview in on-screen order; an empty
     * container gives an empty list.
     */
    private static List<String> categories(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.linear_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
        return names;
    }

    /**
     * Dispatches an ACTION_DOWN and then an ACTION_UP at (1,1) through dispatchTouchEvent, both
     * with down time t and the up 50 ms later, so the view's touch path runs and not only a click
     * listener.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void categoriesQuestionsAndAnswersExpandAndTheSupportAddressIsALink() throws Exception {
        MainActivity main = faq();
        // Waits for all three categories before asserting, because the list is filled in after the
        // screen opens.
        waitFor(() -> categories(main).size() == 3);
        assertEquals("[Account, Membership, Safety]", categories(main).toString());
        // Questions sit in a nested linear_scroll inside each category row; the first category,
        // Account, is expected to hold two.
        ViewGroup questions = ((ViewGroup) main.findViewById(R.id.linear_listview)).getChildAt(0).findViewById(R.id.linear_scroll);
        assertEquals(2, questions.getChildCount());
        View question = questions.getChildAt(0);
        assertEquals("How do I verify my mobile number?", ((TextView) question.findViewById(R.id.textViewTitle)).getText().toString());
        View answer = question.findViewById(R.id.linear_scroll_third);
        assertEquals(View.GONE, answer.getVisibility());
        // The header is the title's parent view; one tap shows the answer and a second tap hides
        // it again, so the expand state toggles.
        View header = (View) question.findViewById(R.id.textViewTitle).getParent();
        tap(header);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("Sign in and enter the OTP we send to your mobile number.",
                ((TextView) answer.findViewById(R.id.textViewItemName)).getText().toString().trim());
        tap(header);
        assertEquals(View.GONE, answer.getVisibility());

        // The description must carry exactly one ClickableSpan, and it must cover only the support
        // address; clicking it must start an ACTION_SENDTO intent whose data is that address as a
        // mailto URI.
        TextView description = main.findViewById(R.id.tv_desp);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("support@helpdesk.example", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(description);
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
    }

    @Test
    public void searchFiltersRefusesEmptyTextAndClearingReloads() throws Exception {
        MainActivity main = faq();
        waitFor(() -> categories(main).size() == 3);
        EditText search = main.findViewById(R.id.et_search);
        // Submitting with an empty field must only show the snackbar prompt.
        main.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals("Please enter search text.", snackbar(main.getWindow().getDecorView()));

        search.setText("block");
        main.findViewById(R.id.btn_search).performClick();
        // The term "block" narrows the list to the Safety category, with one matching question.
        waitFor(() -> categories(main).size() == 1);
        assertEquals("[Safety]", categories(main).toString());
        ViewGroup questions = ((ViewGroup) main.findViewById(R.id.linear_listview)).getChildAt(0).findViewById(R.id.linear_scroll);
        assertEquals(1, questions.getChildCount());
        assertEquals("How do I block a member?", ((TextView) questions.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());

        // Only the field is cleared, with no button press, and the three categories come back, so
        // clearing the text alone triggers the reload.
        search.setText("");
        waitFor(() -> categories(main).size() == 3);
    }
}
