/*
 * Shows the user's notifications in a paged vertical list, with a header checkbox that selects
 * every row and a button that deletes the selected rows on the server. getNotificationList sends
 * an offset and limit and appends the parsed rows to resultList, the one list the adapter shows;
 * the reply's "count" is kept as the total. When the adapter asks for more rows, a null loading
 * row is added and, four seconds later, removed, and the next 5 rows are asked for from offset =
 * rows held, as long as that is below count. Deleting joins the checked ids with commas, and on
 * success removes the matching rows locally and lowers count.
 */
package com.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.NotificationAdapter;
import com.raltavan.bean.NotificationsModel;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private NotificationAdapter mAdapter;
    private MainActivity drawerActivity;
    private NotificationsModel notificationsModel;
    private NotificationsModel.Result resultInner;
    private TextView tv_nodatafound;
    private Button btn_delete;
    /**
     * The header checkbox. Its state is copied to every loaded row and given to each newly parsed
     * row.
     */
    public CheckBox checkbox;
    /**
     * The one list handed to the adapter and filled by every page. After a load,
     * notificationsModel.resultList is this same object, so the two names change together.
     */
    private List<NotificationsModel.Result> resultList = new ArrayList<>();
    /**
     * Static, so the values are shared by every instance and outlive the fragment. offset is how
     * many rows are already held, and count is the server's total.
     */
    public static int offset = 0;
    public static int count = 0;

    /**
     * Resets the shared paging state, so a newly built instance starts from row 0.
     */
    public NotificationsFragment() {
        offset = 0;
        count = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, null, true);

        context = getActivity();
        findById(view);

        drawerActivity = (MainActivity) context;

        // The back icon is shown for this screen. Clicking it runs the shared back handler and
        // then hides the icon again.
        drawerActivity.img_back.setVisibility(View.VISIBLE);
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.onBackPress_WithBackButton(view, (FragmentActivity) context);
                drawerActivity.img_back.setVisibility(View.GONE);
            }
        });

        LinearLayoutManager mLayoutManger = new LinearLayoutManager(context);
        mLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManger);
        recyclerView.setHasFixedSize(true);

        // The adapter must exist before the first request, because the reply notifies it. Rows
        // start unchecked.
        setAdapter(false);
        // First page: offset is 0 after the constructor, and 10 rows are asked for.
        getNotificationList(offset, 10);

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkbox.isChecked()) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                // By the time of the click, the checkbox already holds its new state, and
                // setUpdateCheckBox pushes that state to every loaded row.
                setUpdateCheckBox();
            }
        });

        return view;
    }

    /**
     * Builds the adapter over resultList, passing the initial checked flag and the recycler view,
     * and registers the load-more callback.
     */
    private void setAdapter(boolean isChecked) {
        mAdapter = new NotificationAdapter(context, resultList, isChecked, recyclerView);
        mAdapter.setLoadListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // a null entry stands for the loading row at the end of the list
                notificationsModel.resultList.add(null);
                // The null row's position is size - 1, the index it was just added at.
                mAdapter.notifyItemInserted(notificationsModel.resultList.size() - 1);
                mAdapter.notifyDataSetChanged();
                final Handler handler = new Handler();
                // Example with count 23 after a first page of 10: the loading row takes the size
                // to 11; after 4000 ms it is removed (10), offset becomes 10, and 5 more rows are
                // asked for. Later rounds give 15 and 20, then 23, and at 23 no further request is
                // sent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        notificationsModel.resultList.remove(notificationsModel.resultList.size() - 1);
                        // After the removal, the old index of the loading row equals the new size.
                        mAdapter.notifyItemRemoved(notificationsModel.resultList.size());

                        // offset comes from the rows actually held, not from a running sum of
                        // requests, so deleted rows lower it.
                        offset = notificationsModel.resultList.size();

                        Log.e("offset : ", "offset : " + offset);
                        Log.e("count : ", "count : " + count);

                        if (offset < count) {
                            getNotificationList(offset, 5);
                        }
                    }
                }, 4000);
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void findById(View view) {
        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the id list. With rows a and c checked and b not, it ends as "a,c,". Null
                // entries (the loading row) are skipped.
                StringBuilder CheckedValue = new StringBuilder();
                for (int i = 0; i < resultList.size(); i++) {

                    if (resultList.get(i) != null) {
                        if (resultList.get(i).isChecked) {
                            CheckedValue.append(resultList.get(i)._id + ",");
                        }
                    }
                }

                // When no row is checked, no request is sent. Otherwise the trailing comma is cut,
                // so "a,c," becomes "a,c".
                if (CheckedValue.length() > 0) {
                    CheckedValue.replace(CheckedValue.length() - 1, CheckedValue.length(), "");
                    Log.e(" checkedValue : ", CheckedValue.toString());
                    calldeleteNotificationAPI(CheckedValue);
                }

            }
        });


        btn_delete.setTypeface(Utils.getRegular(context));
        // Only the header checkbox is looked up here. Its click listener is set afterwards in
        // onCreateView.
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);

    }

    /**
     * Copies the header state onto every non-null row, then redraws the whole list so each row's
     * checkbox matches.
     */
    private void setUpdateCheckBox() {
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i) != null) {
                resultList.get(i).isChecked = checkbox.isChecked();
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Sends the comma-joined ids as one "notification_id" string. The same builder is split again
     * when the reply arrives.
     */
    private void calldeleteNotificationAPI(final StringBuilder checkedValue) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notification_id", checkedValue.toString());
            jsonObject.put("model", "notification");
            jsonObject.put("method", "deleteNotification");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg") + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            // Turns the sent string back into ids. Each row whose _id matches one
                            // of them (ignoring case) is removed from the shared list, and count
                            // goes down by one for each removal, never below 0.
                            String[] array = checkedValue.toString().split(",");
                            for (int i = 0; i < resultList.size(); i++) {
                                for (int j = 0; j < array.length; j++) {

                                    if (resultList.get(i) != null) {
                                        if (resultList.get(i)._id.equalsIgnoreCase(array[j])) {
                                            Log.e("match value : ", "value : " + resultList.get(i)._id);
                                            resultList.remove(i);
                                            if (count > 0) {
                                                count--;
                                            }
                                        }
                                    }
                                }
                            }

                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                            // The server's joined messages are shown in a Snackbar, whether the
                            // delete succeeded or failed.
                            Snackbar.make(btn_delete, message, Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(btn_delete, message, Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Runs whenever visibility to the user changes. On becoming visible after a first page has
     * loaded, it refreshes the context, empties the model's list and asks again for the first 10
     * rows. Before that, onCreateView's own request fills the list. After any load, that list is
     * the same object as resultList.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && notificationsModel != null) {
            context = getActivity();
            notificationsModel.resultList.clear();
            getNotificationList(0, 10);
        }
    }

    /**
     * Rows are always appended to resultList and never replace it, so a caller that wants a fresh
     * list must clear it first, as setUserVisibleHint does.
     */
    public void getNotificationList(final int offest, final int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("offset", offest);
            jsonObject.put("limit", limit);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            jsonObject.put("model", "notification");
            jsonObject.put("method", "getNotificationList");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg") + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            // count changes only when the reply carries it. Otherwise the previous
                            // total still bounds load-more.
                            if (data.has("count")) {
                                count = data.getInt("count");
                            }
                            // A new model is made for each reply. Its list is pointed at
                            // resultList below only when the page has rows.
                            notificationsModel = new NotificationsModel();
                            JSONObject json = null;
                            // getJSONArray throws when "result" is missing. The catch then logs
                            // it, and the list and views stay unchanged.
                            JSONArray jsonArray = data.getJSONArray("result");
                            // Any empty page, whatever its offset, hides the list and shows the
                            // server messages in the no-data text.
                            if (jsonArray.length() <= 0) {
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                tv_nodatafound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                Log.e("jsonArray length : ", "jsonArray length : " + jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    resultInner = new NotificationsModel.Result();
                                    json = jsonArray.getJSONObject(i);

                                    // Each field is copied only when its key is present. Absent
                                    // keys leave the Result field at the value the class gives it.
                                    if (json.has("_id")) {
                                        resultInner._id = json.getString("_id");
                                    }
                                    if (json.has("user_id")) {
                                        resultInner.user_id = json.getString("user_id");
                                    }
                                    if (json.has("parent_table_id")) {
                                        resultInner.parent_table_id = json.getString("parent_table_id");
                                    }
                                    if (json.has("notification_type")) {
                                        resultInner.notification_type = json.getString("notification_type");
                                    }
                                    if (json.has("created_by")) {
                                        resultInner.created_by = json.getString("created_by");
                                    }
                                    if (json.has("image")) {
                                        resultInner.image = json.getString("image");
                                    }
                                    if (json.has("message")) {
                                        resultInner.message = json.getString("message");
                                    }
                                    if (json.has("url")) {
                                        resultInner.url = json.getString("url");
                                    }
                                    if (json.has("is_seen")) {
                                        resultInner.is_seen = json.getString("is_seen");
                                    }
                                    if (json.has("is_read")) {
                                        resultInner.is_read = json.getString("is_read");
                                    }
                                    if (json.has("created")) {
                                        resultInner.created = json.getString("created");
                                    }
                                    if (json.has("modified")) {
                                        resultInner.modified = json.getString("modified");
                                    }

                                    // New rows take the header checkbox state, so "select all"
                                    // also covers pages loaded afterwards.
                                    resultInner.isChecked = checkbox.isChecked();
                                    resultList.add(resultInner);

                                }
                                notificationsModel.resultList = resultList;
                                mAdapter.notifyItemInserted(notificationsModel.resultList.size());
                                mAdapter.notifyDataSetChanged();
                                // Called after the new rows are in, so the adapter ends its
                                // loading state only once the page has arrived.
                                mAdapter.setLoaded();
                            }

                        } else {
                            // A failed status shows the joined server messages as a long toast.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        // onResume runs after onCreateView, so the back icon shown there is hidden again here.
        super.onResume();
        // The static title view is checked for null before its text is set.
        if (MainActivity.tv_title != null) {
            MainActivity.tv_title.setText("NOTIFICATIONS");
        }
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.img_back.setVisibility(View.GONE);
    }

}
