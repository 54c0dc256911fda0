/*
 * These tests check that a blocked member can be unblocked from the blocked-users list and then
 * shows up in partner search again. In one test the block is made through the API and the list is
 * reached from Settings. In the other the block comes from a chat's menu, whose confirmation opens
 * MainActivity on the blocked list. findable queries the search API directly, and unblock checks
 * both the list UI and the server.
 */
package com.raltavan.settings;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.BlockUsers;
import com.raltavan.fragment.BlockUsersSetting;
import com.raltavan.fragment.MessageFragment;
import com.raltavan.fragment.SettingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    private static boolean findable(JSONObject me, JSONObject other) throws Exception {
        // The search is sent with a limit of 1000, and found is scanned for the other member's id.
        // The other member in each test has gender "2", matching looking_for "2".
        JSONArray found = api("search", "getSearchPartnerData", "user_id", me.getString("_id"), "looking_for", "2", "limit", 1000)
                .getJSONArray("result");
        for (int i = 0; i < found.length(); i++)
            if (found.getJSONObject(i).getString("_id").equals(other.getString("_id"))) return true;
        return false;
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.msg_txt)).getText().toString().trim();
    }

    /** Taps Unblock on the only row, confirms, and checks the list empties and the member is findable again. */
    private static void unblock(MainActivity main, JSONObject me, JSONObject other) throws Exception {
        // The list is read from whichever fragment is current, so the same steps serve both
        // BlockUsersSetting and BlockUsers.
        RecyclerView list = AppController.fragment.getView().findViewById(R.id.recycler_view);
        // getChildCount counts laid-out rows; exactly one blocked member is expected.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(other.getString("first_name") + " Test", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // While the block stands, the member is absent from search.
        assertFalse(findable(me, other));
        list.getChildAt(0).findViewById(R.id.btn_unblocked).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes_btn).performClick();
        TextView none = AppController.fragment.getView().findViewById(R.id.tv_nodatafound);
        // The empty-state message ends with a newline, and the list hides once it shows.
        waitFor(() -> none.isShown() && none.getText().toString().equals("You haven't blocked anyone.\n"));
        assertFalse(confirm.isShowing());
        assertFalse(list.isShown());
        // The success dialog is looked for among all shown dialogs, not only the latest.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.msg_txt) != null
                && text(d).equals("The member has been unblocked.")));
        assertEquals(0, api("connection", "getBlockedUser", "user_id", me.getString("_id")).getJSONArray("result").length());
        assertTrue(findable(me, other));
    }

    @Test
    public void unblockFromSettings() throws Exception {
        JSONObject me = newMember("Uma", "1"), other = newMember("Vera", "2");
        // The block is made before sign-in, so the list already holds it.
        api("connection", "blockUser", "user_id", me.getString("_id"), "blocked_user_id", other.getString("_id"), "reason", "Spam");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.rl_setting, SettingFragment.class);
        main.findViewById(R.id.rl_tv_block_user_list).performClick();
        waitFor(() -> AppController.fragment instanceof BlockUsersSetting && AppController.fragment.isResumed());
        unblock(main, me, other);
    }

    @Test
    public void unblockAfterABlockInChat() throws Exception {
        JSONObject me = newMember("Ravi", "1"), other = newMember("Rina", "2");
        // A request, its acceptance with status "1" and one socket message make a conversation row
        // exist in the message list.
        api("connection", "sendConnectRequest", "user_id", me.getString("_id"), "connectId", other.getString("_id"));
        api("connection", "ConnectionResponse", "user_id", other.getString("_id"), "connect_id", me.getString("_id"), "status", "1");
        api("socket", "socketRequest", "sender_user_id", other.getString("_id"), "receiver_user_id", me.getString("_id"),
                "broadcast_type", "receive_message", "message", "Hi");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.rl_message, MessageFragment.class);
        RecyclerView rows = AppController.fragment.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.rl_backgroun).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(main)).setup().get();
        RecyclerView history = chat.findViewById(R.id.recycler_view);
        waitFor(() -> history.getChildCount() == 1);

        chat.findViewById(R.id.img_three_dot).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_block));
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_block_user)).setText("Rude");
        reason.findViewById(R.id.yes_btn).performClick();
        // The next dialog with a message is the confirmation after the block. Its yes button
        // starts the MainActivity that shows the blocked list.
        waitFor(() -> ShadowDialog.getLatestDialog() != reason && ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        Intent next = nextStarted(chat);
        MainActivity blocked = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> AppController.fragment instanceof BlockUsers && AppController.fragment.isResumed());
        assertEquals("BLOCKED USERS", MainActivity.tv_title.getText().toString());
        unblock(blocked, me, other);
    }
}
