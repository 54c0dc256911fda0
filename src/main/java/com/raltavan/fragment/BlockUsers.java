/*
 * Shows the signed-in user's blocked users and lets them unblock one after a confirmation.
 * getBlockUsersList posts a getBlockedUser request and, from the response, either shows a no-data
 * message or fills the RecyclerView through a BlockUsersAdapter. Each Unblock button opens a
 * confirmation dialog whose Yes button calls call_unBlockUser_API. A successful unblock dismisses
 * that dialog and runs getBlockUsersList again, so the list is rebuilt from the server and not
 * edited in place. onResume sets up the toolbar views owned by the host MainActivity.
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

public class BlockUsers extends Fragment {

    /**
     * Set in onCreateView from getActivity(); later used as the dialog context and cast to
     * Activity for the result dialogs.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The same host activity as context, kept with its MainActivity type so onResume can reach its
     * toolbar views.
     */
    private MainActivity drawerActivity;
    private BlockUsersAdapter mAdapter;
    private TextView tv_nodatafound;
    /**
     * The most recently opened confirmation dialog, shared by the No button and the unblock
     * success path. Both check for null and isShowing first, so they do nothing when no dialog was
     * opened or it is already closed.
     */
    private Dialog dialog = null;

    private GetBlockUsersListModel getBlockUsersListModel;
    private GetBlockUsersListModel.Result resultInnerModel;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is loaded each time the view is created, so coming back to this screen always
        // asks the server again.
        View view = inflater.inflate(R.layout.fragment_block_users, container, false);
        context = getActivity();
        // The cast assumes the host is a MainActivity; any other host would throw
        // ClassCastException here.
        drawerActivity = (MainActivity) getContext();

        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Starts the network request; views are only changed later, when the response arrives.
        getBlockUsersList();
        return view;
    }

    /**
     * Builds a getBlockedUser request for the stored user id and device token, then turns the
     * response into either the no-data text, a filled list, or a Snackbar message.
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
                // A null result leaves the screen as it was, with no message and no list change.
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        Log.e("data : ", "data : " + data);
                        // A missing "status" key throws JSONException, which the catch below
                        // prints; nothing on screen changes.
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        // "message" is optional; without it message stays empty, so the no-data
                        // text or Snackbar shows an empty string.
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            // Each message entry must have a "msg" field; the texts are joined
                            // with a newline after each one, so entries "A" and "B" give "A\nB\n".
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        final List<GetBlockUsersListModel.Result> modelList = new ArrayList<>();
                        GetBlockUsersListModel getBlockUsersListModel = new GetBlockUsersListModel();
                        // The status is compared without case, so "SUCCESS" and "success" both
                        // count.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = data.getJSONArray("result");
                            // An empty result array hides the list and shows the server's message
                            // text in its place.
                            if (jsonArray.length() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                tv_nodatafound.setVisibility(View.GONE);
                                // Each array element becomes one Result, in server order; a key
                                // absent from an element leaves that field at its default.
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
                                    // The list index of each Result matches its position in the
                                    // server array, which is what the button callback relies on.
                                    modelList.add(resultInnerModel);
                                }
                                getBlockUsersListModel.resultList = modelList;

                                // The adapter gets the list plus an UnblockUsers callback; when
                                // the adapter calls it with a row's button and position, a click
                                // listener is set on that button.
                                mAdapter = new BlockUsersAdapter(getActivity(), getBlockUsersListModel.resultList, new UnblockUsers() {
                                    @Override
                                    public void getUnblockUsers(Button btn_unblocked, final int position) {
                                        btn_unblocked.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A new dialog is built on every click, and the
                                                // field now points to it, replacing any earlier one.
                                                dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                // requestWindowFeature has to be called before
                                                // setContentView, or Android throws an exception.
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_unblock_users);
                                                // Tapping outside does not close the dialog; only
                                                // its buttons or the back key can.
                                                dialog.setCanceledOnTouchOutside(false);
                                                Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
                                                Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
                                                yes_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Looks up the id through the final list captured
                                                        // for this load, so position 2 unblocks the third
                                                        // user from the most recent response.
                                                        call_unBlockUser_API(modelList.get(position).blocked_user_id);
                                                    }
                                                });
                                                no_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Only closes the dialog; no request is sent.
                                                        if (dialog != null) {
                                                            if(dialog.isShowing()){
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
                                // The layout manager, animator and adapter are replaced on each
                                // successful load, including the reload after an unblock.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A non-success status shows the server message as a long Snackbar and
                            // leaves the current list untouched.
                            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing "result" array ends here; any view changes
                        // made before the exception stay in place.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends an unBlockUser request for the given user id. On success it shows the server message,
     * closes the confirmation dialog and reloads the list. On failure it shows the message and
     * leaves the dialog open.
     */
    private void call_unBlockUser_API(String connect_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            // connect_id is the blocked_user_id taken from the tapped row.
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
                        // Both outcomes show the joined server message in a dialog with an "Ok"
                        // button; only success goes on to close and reload.
                        if (status.equalsIgnoreCase("success")) {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                            // Closes the confirmation that started this request, through the
                            // shared field, so the user sees only the result dialog.
                            if (dialog != null) {
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                            // Fetching the list again drops the unblocked user; if none remain,
                            // the no-data text is shown instead.
                            getBlockUsersList();
                        } else {
                            // The confirmation dialog stays open, so the user can press Yes again
                            // to retry or No to close it.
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
        // drawerActivity is assigned in onCreateView, which the fragment lifecycle runs before
        // onResume.
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
        // tv_title is a static field of MainActivity and may be null, so the title is only set
        // when it exists.
        if (MainActivity.tv_title != null) {
            MainActivity.tv_title.setText("BLOCKED USERS");
        }
    }
}
