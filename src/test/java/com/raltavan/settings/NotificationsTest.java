/*
 * Robolectric test for the notifications list. Thirteen message notifications are seeded through
 * the server API from a second member. The test then checks the first page of ten and the later
 * load of the rest, deleting selected rows, refusing a delete with nothing selected, select-all,
 * and the empty message. onServer reads the server's count, so each UI step can be checked against
 * stored state.
 */
package com.raltavan.settings;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.fragment.NotificationsFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.raltavan.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    /**
     * Asks the server for up to 100 entries from offset 0 and returns its "count" field, which is
     * enough for the at most 13 notifications this test creates.
     */
    private static int onServer(JSONObject me) throws Exception {
        return api("notification", "getNotificationList", "user_id", me.getString("_id"), "offset", 0, "limit", 100).getInt("count");
    }

    @Test
    public void pagesSelectsDeletesAndShowsTheMessageWhenEmpty() throws Exception {
        JSONObject me = newMember("Nina", "2");
        JSONObject other = newMember("Omar", "1");
        // Thirteen messages fill one page of 10 and leave 3 for the next page, which the later
        // counts check: 10, then 13.
        for (int i = 1; i <= 13; i++)
            api("socket", "socketRequest", "broadcast_type", "receive_message", "sender_user_id", other.getString("_id"),
                    "receiver_user_id", me.getString("_id"), "message", "hello " + i);
        MainActivity main = signIn(me.getString("email"), "secret1");
        drawer(main, R.id.rl_notification, NotificationsFragment.class);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waits for the first page of 10 before any rows are read.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Omar Test has sent you a message.", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Scrolling to the last row of the first page makes one extra item appear within 300 ms
        // (11). After a further 4000 ms the count reaches 13, which is 10 plus the remaining 3.
        list.scrollToPosition(9);
        later(300);
        assertEquals(11, list.getAdapter().getItemCount());
        later(4000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        list.scrollToPosition(0);
        later(100);
        // Two rows are ticked and deleted, so 13 - 2 = 11, both in the adapter and on the server,
        // and the snackbar reports 2.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        waitFor(() -> "2 notifications have been deleted.\n".equals(snackbar(main.getWindow().getDecorView())));
        assertEquals(11, onServer(me));

        // With nothing ticked, delete must open no new dialog and the server must keep all 11.
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(11, onServer(me));

        // Ticking the activity-level checkbox must mark the rows; the first visible row is checked
        // as proof, and deleting then removes all 11.
        CheckBox all = main.findViewById(R.id.checkbox);
        all.performClick();
        later(100);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        main.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "11 notifications have been deleted.\n".equals(snackbar(main.getWindow().getDecorView())));
        // After 4500 ms the adapter must be empty and the server must report 0.
        later(4500);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, onServer(me));

        // Reopening the screen through the drawer must show the no-data text once the empty result
        // loads.
        drawer(main, R.id.rl_notification, NotificationsFragment.class);
        TextView none = main.findViewById(R.id.tv_nodatafound);
        waitFor(() -> none.isShown() && none.getText().toString().equals("No notifications found.\n"));
    }
}
