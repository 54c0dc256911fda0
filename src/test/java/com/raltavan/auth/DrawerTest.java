/*
 * Robolectric tests for two drawer actions on the signed-in dashboard: the device-information
 * screen and logging out. Each test creates new verified members through the server replacement
 * and signs in through the real login form. It follows each intent a screen starts and builds the
 * next activity from it by hand, because Robolectric records started activities rather than
 * launching them. The NothingInFlight rule drains outstanding Volley replies and closes leftover
 * screens after each test.
 */
package com.raltavan.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavan.AppUtils.BadgeUtils;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.ConfigurationActivity;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.launch;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void deviceInfoShowsTheVersionModelAndAppVersion() throws Exception {
        JSONObject me = newMember("Dev", "1");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        main.findViewById(R.id.tv_configuration).performClick();
        Intent next = nextStarted(main);
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());

        ConfigurationActivity info = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        String details = ((TextView) info.findViewById(R.id.tv_details)).getText().toString();
        // The text must end with the Android release in parentheses, then the model and app
        // version, separated by blank lines. Whatever lies between "VERSION : " and that tail is
        // taken as the name of a Build.VERSION_CODES constant.
        String tail = "(" + Build.VERSION.RELEASE + ")\n\nMODEL : " + Build.MODEL + "\n\nAPP VERSION : V 1.1";
        assertTrue(details, details.startsWith("VERSION : ") && details.endsWith(tail));
        String name = details.substring("VERSION : ".length(), details.length() - tail.length());
        // Reflection looks up that name. An unknown name fails with NoSuchFieldException, and a
        // known name for another API level fails the equality check.
        assertEquals(Build.VERSION.SDK_INT, Build.VERSION_CODES.class.getField(name).getInt(null));
        info.findViewById(R.id.img_back).performClick();
        // The back arrow must finish the screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndKeepsRememberMe() throws Exception {
        JSONObject me = newMember("Lola", "2");
        JSONObject friend = newMember("Finn", "1");
        // The friend sends a connection request and this member accepts it with status "1", so the
        // friend's connection list holds this member, which onlineSeenBy reads.
        api("connection", "sendConnectRequest", "user_id", friend.getString("_id"), "connectId", me.getString("_id"));
        api("connection", "ConnectionResponse", "user_id", me.getString("_id"), "connect_id", friend.getString("_id"), "status", "1");

        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_userName)).setText(me.getString("email"));
        ((EditText) login.findViewById(R.id.et_password)).setText(me.getString("password"));
        // Remember Me is ticked before signing in, so the reopened login screen at the end can be
        // checked for the remembered e-mail.
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.btn_SignIn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        // Signing in must show this member as online ("1") to the friend.
        assertEquals("1", onlineSeenBy(friend));
        // Setting the badge to 3 first makes the reset to 0 on logout observable.
        BadgeUtils.setBadge(main, 3);

        main.findViewById(R.id.tv_logout).performClick();
        // The confirmation dialog appears on the click itself, so the latest dialog can be read
        // without waiting.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ((TextView) ask.findViewById(R.id.msg_txt)).getText().toString());
        ask.findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getString(main, "_id"));
        assertEquals("", PreferenceUtils.getString(main, "email"));
        // The loop keeps the last matching broadcast, so the reset that logout sends is checked
        // rather than the earlier one for 3. If none was sent, badge stays null and the next line
        // fails.
        Intent badge = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (sent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) badge = sent;
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("0", onlineSeenBy(friend));

        // The login screen is rebuilt from logout's intent. It must show the remembered e-mail, an
        // empty password and the box still ticked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(me.getString("email"), ((EditText) again.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    /**
     * Reads is_online from the first entry of the friend's connection list. The assertions expect
     * "1" while signed in and "0" after logout.
     */
    private static String onlineSeenBy(JSONObject friend) throws Exception {
        return api("connection", "getMyConnections", "user_id", friend.getString("_id")).getJSONArray("result").getJSONObject(0).getString("is_online");
    }
}
