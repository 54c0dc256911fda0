/*
 * Lists the signed-in user's blocked users and lets one be unblocked after confirming. The screen
 * also passes its view to Utils.onBackPress. getBlockUsersList requests the blocked list and
 * either shows a no-data text or fills the RecyclerView through a BlockUsersAdapter, whose Unblock
 * buttons open a confirmation dialog. Confirming calls call_unBlockUser_API; a successful unblock
 * closes the dialog and refetches the whole list. The dialog field is the one piece of state that
 * the click handlers and the unblock response both use. onResume configures the toolbar of the
 * host MainActivity.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.BlockUsersAdapter;
import com.raltavan.bean.GetBlockUsersListModel;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.UnblockUsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockUsersSetting extends Fragment {

    /**
     * Holds getActivity() from onCreateView; used to build dialogs and cast to Activity when
     * showing result messages.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The host activity again, typed as MainActivity so onResume can hide and show its toolbar
     * views.
     */
    private MainActivity drawerActivity;
    private BlockUsersAdapter mAdapter;
    private TextView tv_nodatafound;
    /**
     * Points at the latest confirmation dialog. The No button and the unblock success path both
     * dismiss it, each first checking for null and whether it is showing.
     */
    private Dialog dialog = null;

    private GetBlockUsersListModel getBlockUsersListModel;
    private GetBlockUsersListModel.Result resultInnerModel;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated fresh each time, and the list request below runs again each time.
        View view = inflater.inflate(R.layout.fragment_block_users, container, false);
        context = getActivity();
        // A host that is not a MainActivity would make this cast throw ClassCastException.
        drawerActivity = (MainActivity) getContext();
        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Only starts the request; the list and the no-data text are set when the response comes
        // back.
        getBlockUsersList();

        // Receives the inflated view and the activity; it is called after the list request has
        // been started.
        Utils.onBackPress(view, getActivity());
        return view;
    }

    /**
     * Posts a getBlockedUser request for the stored user id and device token. The response becomes
     * a no-data text, a filled list, or a Snackbar.
     */
    private void getBlockUsersList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("model", "connection");
            jsonObject.put("method", "getBlockedUser");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                // A null response makes no change to the screen.
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        Log.e("data : ", "data : " + data);
                        // Without a "status" key getString throws and the catch below only prints
                        // the error.
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        // When "message" is absent the text stays empty, and that empty string is
                        // what the no-data view or Snackbar displays.
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                // Every message entry needs a "msg" string; each one is followed
                                // by a newline, so a single entry "Done" yields "Done\n".
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        final List<GetBlockUsersListModel.Result> modelList = new ArrayList<>();
                        GetBlockUsersListModel getBlockUsersListModel = new GetBlockUsersListModel();
                        // The status check ignores case.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = data.getJSONArray("result");
                            // No blocked users: the list is hidden and the server message takes
                            // its place.
                            if (jsonArray.length() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                tv_nodatafound.setVisibility(View.GONE);
                                // One Result per array element, in the same order; a key missing
                                // from an element leaves that field at its default.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject resultOBJ = jsonArray.getJSONObject(i);
                                    resultInnerModel = new GetBlockUsersListModel.Result();
                                    if (resultOBJ.has("blocked_user_id")) {
                                        resultInnerModel.blocked_user_id = resultOBJ.getString("blocked_user_id");
                                    }
                                    if (resultOBJ.has("full_name")) {
                                        resultInnerModel.full_name = resultOBJ.getString("full_name");
                                    }
                                    if (resultOBJ.has("slug")) {
                                        resultInnerModel.slug = resultOBJ.getString("slug");
                                    }
                                    if (resultOBJ.has("gender")) {
                                        resultInnerModel.gender = resultOBJ.getString("gender");
                                    }
                                    if (resultOBJ.has("image")) {
                                        resultInnerModel.image = resultOBJ.getString("image");
                                    }
                                    if (resultOBJ.has("country")) {
                                        resultInnerModel.country = resultOBJ.getString("country");
                                    }
                                    if (resultOBJ.has("region")) {
                                        resultInnerModel.region = resultOBJ.getString("region");
                                    }
                                    if (resultOBJ.has("city")) {
                                        resultInnerModel.city = resultOBJ.getString("city");
                                    }
                                    if (resultOBJ.has("profession")) {
                                        resultInnerModel.profession = resultOBJ.getString("profession");
                                    }
                                    if (resultOBJ.has("age")) {
                                        resultInnerModel.age = resultOBJ.getString("age");
                                    }
                                    // Because items are appended in array order, a row's adapter
                                    // position is also its index in modelList.
                                    modelList.add(resultInnerModel);
                                }
                                getBlockUsersListModel.resultList = modelList;

                                // The callback runs when the adapter hands over a row's Unblock
                                // button and position, and it sets that button's click listener.
                                mAdapter = new BlockUsersAdapter(getActivity(), getBlockUsersListModel.resultList, new UnblockUsers() {
                                    @Override
                                    public void getUnblockUsers(Button btn_unblocked, final int position) {
                                        btn_unblocked.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Each click builds a new dialog and stores it in
                                                // the field, so later dismiss calls act on the
                                                // newest one.
                                                dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                // Android requires this call before setContentView.
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_unblock_users);
                                                // An outside tap cannot close the dialog; only its
                                                // buttons or the back key can.
                                                dialog.setCanceledOnTouchOutside(false);
                                                Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
                                                Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
                                                yes_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Uses the final list captured for this load, so
                                                        // position 0 unblocks the first user of the last
                                                        // response.
                                                        call_unBlockUser_API(modelList.get(position).blocked_user_id);
                                                    }
                                                });
                                                no_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Just closes the confirmation; nothing is sent to
                                                        // the server.
                                                        if (dialog != null) {
                                                            if(dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        });
                                    }
                                });
                                // On every successful load the layout manager, item animator and
                                // adapter are set up again, including after an unblock.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // For a non-success status the message is shown as a long Snackbar and
                            // the list keeps what it showed before.
                            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing "result" array lands here; any visibility changes
                        // made before the exception are kept.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests that connect_id be unblocked. The server message is shown either way; only on
     * success is the confirmation closed and the list refetched.
     */
    private void call_unBlockUser_API(String connect_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            // connect_id comes from the blocked_user_id of the row whose Yes button was pressed.
            jsonObject.put("blocked_user_id", connect_id);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "unBlockUser");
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
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        // Both branches show the joined message with an "Ok" button; the success
                        // branch also cleans up and reloads.
                        if (status.equalsIgnoreCase("success")) {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");

                            // The confirmation that triggered this request is closed through the
                            // shared field, leaving only the result dialog on screen.
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            // The refetched list no longer includes the unblocked user; an empty
                            // result switches to the no-data text.
                            getBlockUsersList();
                        } else {
                            // On failure the confirmation stays open for another try or for No.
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
    public void onResume() {
        super.onResume();
        // Relies on drawerActivity, which onCreateView sets before the fragment reaches onResume.
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
        // tv_title is static on MainActivity and may be null; the title is set only when it is
        // present.
        if (MainActivity.tv_title != null) {
            MainActivity.tv_title.setText("BLOCKED USERS");
        }
    }
}
