/*
 * Shows the conversation list for the user whose id is stored under preference key _id, and lets
 * that user block someone from the list. On resume the fragment posts a getMessageUsersList
 * request through Utils.volleyStringRequst. It turns the reply's result array into
 * GetMessageUsersListModel.Result rows and hands them to a freshly built MessageAdapter; when the
 * array is empty it shows the server's message text instead. A Handler-started java.util.Timer
 * repeats that request every ten seconds while AppController.fragment is of this class, and onStop
 * cancels it. Each row's three-dots icon opens a popup, then a dialog that asks for a reason and
 * sends a blockUser request, after which the list is reloaded.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.MessageAdapter;
import com.raltavan.bean.GetMessageUsersListModel;
import com.raltavan.interfaces.BlockUser;
import com.raltavan.interfaces.GetApiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be hosted by MainActivity: onCreateView, onResume and onStop cast the host to
 * it and use its toolbar views and refresh control.
 */
public class MessageFragment extends Fragment {
    private Context context;

    private RecyclerView recyclerView;
    private TextView tv_nodatafound;
    /**
     * Holds the block-reason dialog that is showing, or the last one built. It is kept in a field
     * so the block request's reply handler can dismiss it.
     */
    private Dialog dialog = null;
    private MainActivity drawerActivity;
    /**
     * Replaced on every list reply. Its resultList is the list handed to the adapter, and it is
     * set only when a success reply carries rows.
     */
    private GetMessageUsersListModel getMessageUsersListModel;
    /**
     * Scratch row reused while parsing. Each loop pass assigns a new Result, so the list keeps
     * every row as its own object.
     */
    private GetMessageUsersListModel.Result resultInnerModel;
    private MessageAdapter mAdapter;
    /**
     * Repeating timer for the ten-second refresh, or null when none is scheduled. It is cancelled
     * and cleared by callMessageUpdateListApi, by a tick that finds another fragment current, and
     * by onStop.
     */
    public Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Created along with the fragment, so it is bound to the Looper of the thread that built the
     * instance. Timer ticks post through it, so list work leaves the Timer's background thread.
     */
    private Handler mTimerHandler = new Handler();

    /**
     * Static, so shared by every instance of the class; each constructor call sets both back to
     * zero.
     */
    public static int offset = 0;
    public static int count = 0;

    /**
     * onDestroy removes pending posts only when both of these are set.
     */
    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * Resets the class-wide offset and count whenever a new instance is created, so a fresh
     * fragment does not start with values left by an earlier one.
     */
    public MessageFragment() {
        offset = 0;
        count = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        context = getActivity();
        // The cast needs the host to be a MainActivity; any other host throws ClassCastException
        // here.
        drawerActivity = ((MainActivity) getContext());
        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The refresh control belongs to the activity and may be null, so the listener is set only
        // when it exists. Each tap sends one list request.
        if (((MainActivity) getActivity()).tv_refresh != null)
            ((MainActivity) getActivity()).tv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMessageUsersListProgress();
                }
            });
        return view;
    }

    // Refreshes the message list every 10 seconds while this fragment is the current one
    private void callMessageUpdateListApi() {
        // Any earlier timer is cancelled first, so calling this again (on every onResume) leaves
        // one timer running rather than stacking several.
        if (mTimer1 != null) {
            Log.e("Timer : ", "Timer is not null");
            mTimer1.cancel();
            // purge drops the cancelled tasks from the timer's queue, and clearing the field marks
            // that no refresh is scheduled.
            mTimer1.purge();
            mTimer1 = null;

            if (mTt1 != null) {
                mTt1.cancel();
            }
        } else {
            Log.e("Timer : ", "Timer is null");
        }
        // The timer is created only after a ten-second delay. The first timed refresh therefore
        // comes about 10 s + 1 ms after this call and then every 10 s: near 10.001 s, 20.001 s,
        // 30.001 s.
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on mTimerHandler's thread; the Timer runs its task on its own background
                // thread.
                mTimer1 = new Timer();
                mTt1 = new TimerTask() {
                    public void run() {
                        // The task body only re-posts to mTimerHandler, so views are touched on
                        // the handler's thread and not on the Timer thread.
                        mTimerHandler.post(new Runnable() {
                            public void run() {
                                // The date and its formatted text feed only the log lines below.
                                Date c = Calendar.getInstance().getTime();
                                System.out.println("Current time => " + c);

                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                                String formattedDate = df.format(c);

                                // Compares the full class name of AppController.fragment with this
                                // class's name. A fragment of any other class there ends the
                                // refresh.
                                String name = AppController.fragment.getClass().getName();
                                Log.e("Name_formattedDate", name + "\n" + formattedDate);
                                try {
                                    if (name.equalsIgnoreCase("com.raltavan.fragment.MessageFragment")) {
                                        getMessageUsersListProgress();
                                    } else {
                                        // A tick that does not match cancels the timer from the
                                        // handler's thread. Later ticks stop, and only another
                                        // callMessageUpdateListApi call starts the refresh again.
                                        if (mTimer1 != null) {
                                            Log.e("Timer : ", "Timer is not null");
                                            mTimer1.cancel();
                                            mTimer1.purge();
                                            mTimer1 = null;
                                            if (mTt1 != null) {
                                                mTt1.cancel();
                                            }
                                        } else {
                                            Log.e("Timer : ", "Timer is null");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                // The first run comes 1 ms after scheduling. After that Timer.schedule uses a
                // fixed delay of 10000 ms between runs.
                mTimer1.schedule(mTt1, 1, 10000);
            }
        }, 10000);
    }


    /**
     * Loads the conversation list once and redraws it; onResume and a successful block call this
     * one. The request names model chat and method getMessageUsersList and carries the user and
     * device ids.
     */
    private void getMessageUsersList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException from put is only printed, so the request still goes out with
            // whatever fields were added before it.
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("model", "chat");
            jsonObject.put("method", "getMessageUsersList");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is passed through Utils.ParseData2Send before sending, with the server
        // address from the url string resource; the reply arrives in getData as a string.
        Utils.volleyStringRequst(getActivity().getResources().getString(R.string.url), getActivity(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                // A null reply is ignored, so the screen keeps what it showed before.
                if (result != null) {
                    JSONObject data;
                    try {
                        data = new JSONObject(result);
                        // getString throws JSONException when status is missing. The catch below
                        // prints it and drops the reply, so the view is left unchanged.
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        // Each entry's msg is joined with a newline after it:
                        // [{"msg":"A"},{"msg":"B"}] gives "A\nB\n". With no message key the text
                        // stays empty, and a message that is not an array throws and is dropped
                        // like any parse error.
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        JSONArray jsonArray;
                        List<GetMessageUsersListModel.Result> modelList = new ArrayList<>();
                        getMessageUsersListModel = new GetMessageUsersListModel();
                        // Status is compared ignoring case, so SUCCESS and Success also count as
                        // success.
                        if (status.equalsIgnoreCase("success")) {
                            jsonArray = data.getJSONArray("result");
                            // A success with an empty result array hides the list and shows the
                            // joined server message in the no-data view.
                            if (jsonArray.length() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                tv_nodatafound.setVisibility(View.GONE);

                                // Each key is copied only when present, so a missing key leaves
                                // that field as a new Result has it. getString returns numbers and
                                // booleans as their text, and is_online, is_friend and the unread
                                // counts are all kept as strings.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject resultObject = jsonArray.getJSONObject(i);
                                    resultInnerModel = new GetMessageUsersListModel.Result();
                                    if (resultObject.has("created")) {
                                        resultInnerModel.created = resultObject.getString("created");
                                    }
                                    if (resultObject.has("message")) {
                                        resultInnerModel.message = resultObject.getString("message");
                                    }

                                    if (resultObject.has("_id")) {
                                        resultInnerModel._id = resultObject.getString("_id");
                                    }
                                    if (resultObject.has("image")) {
                                        resultInnerModel.image = resultObject.getString("image");
                                    }
                                    if (resultObject.has("slug")) {
                                        resultInnerModel.slug = resultObject.getString("slug");
                                    }
                                    if (resultObject.has("full_name")) {
                                        resultInnerModel.full_name = resultObject.getString("full_name");
                                    }
                                    if (resultObject.has("city")) {
                                        resultInnerModel.city = resultObject.getString("city");
                                    }
                                    if (resultObject.has("region")) {
                                        resultInnerModel.region = resultObject.getString("region");
                                    }
                                    if (resultObject.has("country")) {
                                        resultInnerModel.country = resultObject.getString("country");
                                    }
                                    if (resultObject.has("is_deleted")) {
                                        resultInnerModel.is_deleted = resultObject.getString("is_deleted");
                                    }
                                    if (resultObject.has("is_online")) {
                                        resultInnerModel.is_online = resultObject.getString("is_online");
                                    }
                                    if (resultObject.has("device_token")) {
                                        resultInnerModel.device_token = resultObject.getString("device_token");
                                    }
                                    if (resultObject.has("device_type")) {
                                        resultInnerModel.device_type = resultObject.getString("device_type");
                                    }
                                    if (resultObject.has("is_friend")) {
                                        resultInnerModel.is_friend = resultObject.getString("is_friend");
                                    }
                                    if (resultObject.has("not_read_messages")) {
                                        resultInnerModel.not_read_messages = resultObject.getString("not_read_messages");
                                    }
                                    if (resultObject.has("unread_messages")) {
                                        resultInnerModel.unread_messages = resultObject.getString("unread_messages");
                                    }
                                    modelList.add(resultInnerModel);
                                }
                                // This is the same list object as modelList, so setAdapter and the
                                // adapter see the same rows.
                                getMessageUsersListModel.resultList = modelList;
                                setAdapter(modelList);
                            }
                        } else {
                            // Any status other than success shows the joined message in a long
                            // Snackbar anchored to the list.
                            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as getMessageUsersList and handles the reply the same way; the
     * refresh control and each timer tick call this one.
     */
    private void getMessageUsersListProgress() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("model", "chat");
            jsonObject.put("method", "getMessageUsersList");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(getActivity().getResources().getString(R.string.url), getActivity(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    JSONObject data;
                    try {
                        // Parse errors in the reply are printed and the reply is dropped, leaving
                        // the current list on screen.
                        data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        JSONArray jsonArray;
                        List<GetMessageUsersListModel.Result> modelList = new ArrayList<>();
                        getMessageUsersListModel = new GetMessageUsersListModel();
                        if (status.equalsIgnoreCase("success")) {
                            jsonArray = data.getJSONArray("result");
                            if (jsonArray.length() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                tv_nodatafound.setVisibility(View.GONE);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject resultObject = jsonArray.getJSONObject(i);
                                    resultInnerModel = new GetMessageUsersListModel.Result();
                                    if (resultObject.has("created")) {
                                        resultInnerModel.created = resultObject.getString("created");
                                    }
                                    if (resultObject.has("message")) {
                                        resultInnerModel.message = resultObject.getString("message");
                                    }

                                    if (resultObject.has("_id")) {
                                        resultInnerModel._id = resultObject.getString("_id");
                                    }
                                    if (resultObject.has("image")) {
                                        resultInnerModel.image = resultObject.getString("image");
                                    }
                                    if (resultObject.has("slug")) {
                                        resultInnerModel.slug = resultObject.getString("slug");
                                    }
                                    if (resultObject.has("full_name")) {
                                        resultInnerModel.full_name = resultObject.getString("full_name");
                                    }
                                    if (resultObject.has("city")) {
                                        resultInnerModel.city = resultObject.getString("city");
                                    }
                                    if (resultObject.has("region")) {
                                        resultInnerModel.region = resultObject.getString("region");
                                    }
                                    if (resultObject.has("country")) {
                                        resultInnerModel.country = resultObject.getString("country");
                                    }
                                    if (resultObject.has("is_deleted")) {
                                        resultInnerModel.is_deleted = resultObject.getString("is_deleted");
                                    }
                                    if (resultObject.has("is_online")) {
                                        resultInnerModel.is_online = resultObject.getString("is_online");
                                    }
                                    if (resultObject.has("device_token")) {
                                        resultInnerModel.device_token = resultObject.getString("device_token");
                                    }
                                    if (resultObject.has("device_type")) {
                                        resultInnerModel.device_type = resultObject.getString("device_type");
                                    }
                                    if (resultObject.has("is_friend")) {
                                        resultInnerModel.is_friend = resultObject.getString("is_friend");
                                    }
                                    if (resultObject.has("not_read_messages")) {
                                        resultInnerModel.not_read_messages = resultObject.getString("not_read_messages");
                                    }
                                    if (resultObject.has("unread_messages")) {
                                        resultInnerModel.unread_messages = resultObject.getString("unread_messages");
                                    }
                                    modelList.add(resultInnerModel);
                                }
                                getMessageUsersListModel.resultList = modelList;
                                setAdapter(modelList);
                            }
                        } else {
                            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter, layout manager and item animator on every reply. Each refresh
     * therefore replaces the whole list rather than updating rows in place.
     */
    private void setAdapter(final List<GetMessageUsersListModel.Result> modelList) {
        // The adapter calls getBlockUser with a row's three-dots view and position. Here that
        // installs a click listener, which replaces any earlier listener on a reused view.
        mAdapter = new MessageAdapter(getActivity(), getMessageUsersListModel.resultList, new BlockUser() {
            @Override
            public void getBlockUser(final ImageView iv_three_dots, final int position) {
                iv_three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(context, iv_three_dots);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.poupup_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Every item in the popup leads to the block dialog, and returning
                                // true marks the click as handled. The dialog uses the list and
                                // position captured when the listener was bound.
                                showDialogblockeduser(modelList, position);

                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Builds and shows the block-reason dialog for the row at position in modelList, keeping it in
     * the dialog field.
     */
    private void showDialogblockeduser(final List<GetMessageUsersListModel.Result> modelList, final int position) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.blockeduser_dialog);
        // Outside taps do not close the dialog. The No button closes it, and so does a successful
        // block reply.
        dialog.setCanceledOnTouchOutside(false);

        final EditText et_block_user = (EditText) dialog.findViewById(R.id.et_block_user);
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason shows a toast and sends nothing. Any other text, even a single
                // space, is sent as typed.
                if (et_block_user.getText().toString().length() <= 0) {
                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog stays open while the request runs. A failed block leaves it open,
                    // so the reason can be changed and sent again.
                    call_block_user_API(modelList.get(position)._id, et_block_user.getText().toString());
                }
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends a blockUser request under model connection for the given user id with the typed
     * reason, plus this user's id and the device fields.
     */
    private void call_block_user_API(String blocked_user_id, String reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("blocked_user_id", blocked_user_id);
            jsonObject.put("model", "connection");
            jsonObject.put("reason", reason);
            jsonObject.put("method", "blockUser");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    JSONObject data;
                    try {
                        data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        // On success the dialog is dismissed before the server message is shown;
                        // on failure only the message is shown and the dialog stays.
                        if (status.equalsIgnoreCase("success")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // context was set from getActivity in onCreateView, so this cast holds
                            // while the fragment is attached.
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                            // Reloads the list from the server, so the rows reflect the server's
                            // state after the block.
                            getMessageUsersList();
                        } else {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nothing is removed unless both handler and runnable are set. Both are then cleared, so a
        // later call skips this block.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(null);
            handler = null;
            runnable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the list at once and then starts the timed refresh, whose first tick comes ten
        // seconds later.
        getMessageUsersList();
        callMessageUpdateListApi();
        // These toolbar views belong to MainActivity and are shared with its other screens, so
        // each resume sets them for this screen.
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);

        // tv_title is a static field of MainActivity and is checked for null before use.
        if (MainActivity.tv_title != null)
            MainActivity.tv_title.setText("MESSAGES");
        if (((MainActivity) getActivity()).tv_refresh != null)
            ((MainActivity) getActivity()).tv_refresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // The refresh control is hidden when this screen stops and shown again in onResume.
        if (((MainActivity) getActivity()).tv_refresh != null)
            ((MainActivity) getActivity()).tv_refresh.setVisibility(View.GONE);
        // The 10-second refresh stops with the screen: its pending start and its timer, which
        // would otherwise go on after the screen has closed. onResume starts it again.
        mTimerHandler.removeCallbacksAndMessages(null);
        if (mTimer1 != null) {
            mTimer1.cancel();
            // Timer.cancel discards the timer's scheduled tasks, so mTt1 does not run again after
            // this.
            mTimer1 = null;
        }
        super.onStop();
    }
}
