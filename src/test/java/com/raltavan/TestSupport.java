package com.raltavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.firebase.MyFirebaseInstanceIDService;
import com.raltavan.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting on the main looper, the server replacement as another member's device, the outbox, signing in. */
public final class TestSupport {

    private static final AtomicInteger counter = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds: Volley's replies come back through it. The
     * clock moves on a millisecond a round, so that layout passes (frames) run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets the requests in flight come back and be handled. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that this one started, once it has. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Calls the server as another member's device would: Base64 JSON in, Base64 JSON out. */
    public static JSONObject api(String model, String method, Object... keysAndValues) throws Exception {
        JSONObject q = new JSONObject().put("model", model).put("method", method).put("device_type", "Android");
        for (int i = 0; i < keysAndValues.length; i += 2) q.put((String) keysAndValues[i], keysAndValues[i + 1]);
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("data=" + URLEncoder.encode(Base64.getEncoder().encodeToString(q.toString().getBytes(StandardCharsets.UTF_8)), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(Base64.getMimeDecoder().decode(read(c.getInputStream())), StandardCharsets.UTF_8));
    }

    public static String get(String url) throws Exception {
        return new String(read(new URL(url).openStream()), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    /** What the server replacement sent of one kind ("sms", "email", "push") to one address, oldest first. */
    public static List<JSONObject> outbox(String kind, String to) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("server.outbox", "target/outbox.log")))) {
            if (line.trim().isEmpty()) continue;
            JSONObject o = new JSONObject(line);
            if (o.optString("kind").equals(kind) && o.optString("to").equals(to)) found.add(o);
        }
        return found;
    }

    public static JSONObject lastOutbox(String kind, String to) throws Exception {
        List<JSONObject> found = outbox(kind, to);
        assertEquals("something sent to " + to, true, !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** A unique ten-digit mobile number and e-mail for a new member. */
    public static String uniqueMobile() {
        return String.format("97%08d", counter.incrementAndGet());
    }

    /** Registers a member through the server, unverified. Birth year 1990; gender "1" male, "2" female. */
    public static JSONObject register(String first, String gender) throws Exception {
        String mobile = uniqueMobile();
        String email = first.toLowerCase() + mobile + "@test.example";
        JSONObject r = api("user", "register", "first_name", first, "last_name", "Test", "email", email,
                "country_code", "+91", "mobile_number", mobile, "newpassword", "secret1", "confirm_password", "secret1",
                "gender", gender, "date", "01", "month", "01", "year", "1990");
        assertEquals(r.toString(), "success", r.getString("status"));
        return new JSONObject().put("email", email).put("mobile", mobile).put("password", "secret1");
    }

    /** A new member with e-mail and mobile verified as a person would: the link opened, the OTP entered. Returns the login result plus password. */
    public static JSONObject newMember(String first, String gender) throws Exception {
        JSONObject m = register(first, gender);
        get(lastOutbox("email", m.getString("email")).getString("link"));
        JSONObject login = api("user", "login", "username", m.getString("email"), "password", "secret1");
        String code = login.getJSONObject("result").getString("mobile_validate_string");
        api("user", "verifyOTP", "otp", lastOutbox("sms", m.getString("mobile")).getString("otp"), "mobile_validate_string", code);
        JSONObject profile = api("user", "login", "username", m.getString("email"), "password", "secret1").getJSONObject("result");
        return profile.put("password", "secret1").put("mobile", m.getString("mobile"));
    }

    /** Starts the app at its launcher, as the host does. */
    public static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Signs in through the launcher's form and opens the screen it leads to. */
    public static MainActivity signIn(String user, String password) {
        return signInHosted(user, password).get();
    }

    /** As signIn, with the host's hold on the screen, to take it through its lifecycle. */
    public static ActivityController<MainActivity> signInHosted(String user, String password) {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_userName)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_SignIn).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * The member leaves the app with Back (Back opens a new dashboard, and leaves from there), and
     * the host destroys the screen, before the main looper runs again: replies still on their way
     * come after.
     */
    public static void leaveApp(ActivityController<MainActivity> main) {
        while (!main.get().isFinishing()) {
            main.get().onBackPressed();
            main.get().getSupportFragmentManager().executePendingTransactions();
        }
        main.pause().stop().destroy();
    }

    /** Fills the launcher's sign-in form and taps Sign In; returns that screen. */
    public static LoginActivity submitSignIn(String user, String password) {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_userName)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_SignIn).performClick();
        return login;
    }

    /** Waits for a Snackbar showing text in root (an activity's or a dialog's decor view). */
    public static void waitSnackbar(View root, String text) {
        waitFor(() -> hasSnackbar(root, text));
    }

    private static boolean hasSnackbar(View v, String text) {
        if (v.getId() == android.support.design.R.id.snackbar_text && ((TextView) v).getText().toString().trim().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasSnackbar(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Waits for the app's message dialog (layout logout_dialog) showing message, and returns it. */
    public static Dialog waitDialog(String message) {
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            d[0] = ShadowDialog.getLatestDialog();
            TextView text = d[0] == null ? null : d[0].findViewById(R.id.msg_txt);
            return d[0].isShowing() && text != null && text.getText().toString().trim().equals(message);
        });
        return d[0];
    }

    public static <T extends View> T view(Activity a, int id) {
        T v = a.findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** Moves the main looper's clock on by ms and runs what falls due (postDelayed work). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Opens the drawer with the menu button, taps one of its rows and waits for the screen it opens. */
    public static <T extends android.support.v4.app.Fragment> T drawer(MainActivity main, int row, Class<T> screen) {
        main.findViewById(R.id.title_bar_left_menu).performClick();
        later(500);
        main.findViewById(row).performClick();
        later(500);
        waitFor(() -> screen.isInstance(com.raltavan.AppUtils.AppController.fragment) && com.raltavan.AppUtils.AppController.fragment.isResumed());
        return screen.cast(com.raltavan.AppUtils.AppController.fragment);
    }

    /** The text of the newest Snackbar under root (a window's decor view), or null. */
    public static String snackbar(View root) {
        if (root.getId() == android.support.design.R.id.snackbar_text) return ((android.widget.TextView) root).getText().toString();
        String last = null;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                String t = snackbar(((android.view.ViewGroup) root).getChildAt(i));
                if (t != null) last = t;
            }
        return last;
    }

    /** The push host reporting a new registration token to the app; returns the token the app stored. */
    public static String deviceToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        return PreferenceUtils.getDeviceId(RuntimeEnvironment.getApplication(), "device_id");
    }

    /** The push host delivering one outbox push to the app: its data as string extras. */
    public static void deliver(JSONObject push) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        JSONObject data = push.getJSONObject("data");
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            intent.putExtra(k, data.getString(k));
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
