/*
 * These tests cover the Contact Us screen. They check that it loads three addresses from the
 * server, fills the sender fields from the signed-in profile, and rejects each bad field with a
 * snackbar. They also check that a valid message is mailed, with the message cleared and the
 * subject reset. lastOutbox and outbox read mails recorded per address, so the sending tests can
 * check what was sent or that nothing was. The last test reaches the screen through a contact link
 * on the video instructions page.
 */
package com.raltavan.settings;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.VideoInstructions_Activity;
import com.raltavan.fragment.ContactUsFragment;
import com.raltavan.fragment.MyProfileFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void addressesLoad(MainActivity main) {
        // The addresses arrive from the server, so the first one is awaited and the other two are
        // checked after it.
        waitFor(() -> text(main, R.id.tv_contact_address).equals("admin@helpdesk.example"));
        assertEquals("contact@helpdesk.example", text(main, R.id.tv_contact_email_address));
        assertEquals("social@helpdesk.example", text(main, R.id.tv_contact_phone_number));
    }

    @Test
    public void sendsAMessageAndClearsTheForm() throws Exception {
        JSONObject me = newMember("Kiran", "1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.tv_contact_us, ContactUsFragment.class);
        assertEquals("CONTACT US", MainActivity.tv_title.getText().toString());
        addressesLoad(main);
        // Name, email and phone are prefilled from the member's profile.
        assertEquals("Kiran", text(main, R.id.et_userName));
        assertEquals(me.getString("email"), text(main, R.id.et_Email));
        assertEquals(me.getString("mobile"), text(main, R.id.et_phone));

        Spinner subject = main.findViewById(R.id.spinner_subject);
        // After a send, the message is emptied and the subject returns to position 0, its
        // unselected entry.
        subject.setSelection(2);
        ((EditText) main.findViewById(R.id.et_Message)).setText("Please call me back.");
        main.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Thank you for contacting us. We will get back to you soon.\n".equals(snackbar(main.getWindow().getDecorView())));
        assertEquals("", text(main, R.id.et_Message));
        assertEquals(0, subject.getSelectedItemPosition());
        // The mail goes to the third address shown. Its body is the message, a blank line, then
        // the sender's email and the mobile number after a +91 prefix.
        JSONObject mail = lastOutbox("email", "social@helpdesk.example");
        assertEquals("Contact us: Kiran Test", mail.getString("subject"));
        assertTrue(mail.getString("text").startsWith("Please call me back.\n\nFrom " + me.getString("email") + ", +91 " + me.getString("mobile")));
    }

    @Test
    public void checksEveryFieldBeforeSending() throws Exception {
        JSONObject me = newMember("Kavya", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.tv_contact_us, ContactUsFragment.class);
        addressesLoad(main);
        int[] fields = {R.id.et_userName, R.id.et_lastName, R.id.et_Email, R.id.et_phone, R.id.et_Message};
        // Each row breaks one thing in an otherwise valid form, with the expected snackbar last.
        // For example, "k@test" has no dot part and "987654321" has nine digits. Subject position
        // 0 is used only for the no-subject row.
        String[][] cases = {
                {"Kavya", "Test", "k@test.example", "9876543210", "Hi", "Please select any subject."},
                {"", "Test", "k@test.example", "9876543210", "Hi", "Please enter first name."},
                {"Kavya", "", "k@test.example", "9876543210", "Hi", "Please enter last name."},
                {"Kavya", "Test", "", "9876543210", "Hi", "Please enter email."},
                {"Kavya", "Test", "k@test", "9876543210", "Hi", "Please enter a valid email."},
                {"Kavya", "Test", "k@test.example", "", "Hi", "Please enter phone number."},
                {"Kavya", "Test", "k@test.example", "987654321", "Hi", "Please enter a valid phone number."},
                {"Kavya", "Test", "k@test.example", "9876543210", "", "Please enter message."}};
        // The mail count is taken first, and it must be the same after all cases, so no invalid
        // form sent anything.
        int mails = outbox("email", "admin@helpdesk.example").size();
        for (String[] c : cases) {
            ((Spinner) main.findViewById(R.id.spinner_subject)).setSelection(c[5].equals("Please select any subject.") ? 0 : 1);
            for (int i = 0; i < fields.length; i++) ((EditText) main.findViewById(fields[i])).setText(c[i]);
            main.findViewById(R.id.btn_send).performClick();
            settle();
            assertEquals(c[5], snackbar(main.getWindow().getDecorView()));
        }
        assertEquals(mails, outbox("email", "admin@helpdesk.example").size());
    }

    @Test
    public void opensFromTheContactLinkOfTheVideoInstructions() throws Exception {
        JSONObject me = newMember("Kabir", "1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.rl_myProfile, MyProfileFragment.class);
        main.findViewById(R.id.rl_video_instructions).performClick();
        Intent started = nextStarted(main);
        assertEquals(VideoInstructions_Activity.class.getName(), started.getComponent().getClassName());
        VideoInstructions_Activity page = Robolectric.buildActivity(VideoInstructions_Activity.class, started).setup().get();
        WebView web = page.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page at the loaded URL is fetched, and its first href containing "contact" is taken.
        Matcher link = Pattern.compile("href=\"([^\"]*contact[^\"]*)\"").matcher(get(url));
        assertTrue(link.find());
        // The relative link is resolved against the page URL and passed to the WebViewClient, as a
        // tap would do. The page then starts MainActivity and finishes itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URI.create(url).resolve(link.group(1)).toString());
        Intent next = nextStarted(page);
        assertTrue(page.isFinishing());
        MainActivity contact = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> AppController.fragment instanceof ContactUsFragment && AppController.fragment.isResumed());
        assertEquals("CONTACT US", MainActivity.tv_title.getText().toString());
        addressesLoad(contact);
    }
}
