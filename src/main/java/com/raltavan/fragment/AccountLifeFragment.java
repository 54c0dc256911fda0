/*
 * Account settings screen offering deactivation and deletion of the logged-in user's account. Each
 * button opens a custom dialog that asks for a reason. On confirmation with a non-blank reason, a
 * JSON request is built from stored preferences with model "user" and the method name, sent
 * through Utils.volleyStringRequst to the R.string.url endpoint, and its status and message array
 * are read. On success both flows clear all stored preferences; deactivation then hands over to a
 * helper dialog leading to LoginActivity, while deletion starts LoginActivity directly and
 * finishes the host. Both flows share the dialog fields, which each opening overwrites.
 */
package com.raltavan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.LoginActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLifeFragment extends Fragment implements View.OnClickListener {

    private Button btn_deacticate, btn_delete;
    private Context context;
    /**
     * Overwritten by whichever dialog was opened last; the Yes and No handlers read alertDialog
     * when clicked, so they act on the most recent one.
     */
    private AlertDialog.Builder dialog = null;
    private AlertDialog alertDialog = null;

    private MainActivity drawerActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_life, container, false);

        // Captured once at view creation and reused for inflating dialogs, fonts and preference
        // access.
        context = getActivity();

        //findViewById
        btn_deacticate = (Button) view.findViewById(R.id.btn_deacticate);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);

        // The cast requires a MainActivity host; onResume relies on this reference.
        drawerActivity = (MainActivity) getContext();
        Utils.onBackPress(view, getActivity());

        btn_deacticate.setTypeface(Utils.getRegular(context));
        btn_delete.setTypeface(Utils.getRegular(context));

        btn_deacticate.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_deacticate) {
            customAlertDialogDeactivateAccount();
        } else if (view.getId() == R.id.btn_delete) {
            customAlertDialogDeleteAccount();
        }
    }

    private void customAlertDialogDeactivateAccount() {
        // Inflated with a null parent because the AlertDialog supplies its own container.
        final View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_deactivate_account_setting, null);
        Button btn_yes, btn_no;
        final EditText et_reason;
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        et_reason = (EditText) view.findViewById(R.id.et_reason);

        //init and value set
        TextView tv_Title_CustomTileBar = (TextView) view.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));

        btn_yes.setTypeface(Utils.getOpenSans(context));
        btn_no.setTypeface(Utils.getOpenSans(context));

        dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setCancelable(true);

        alertDialog = dialog.show();
        // setCancelable(true) lets the back key close the dialog, but touches outside it are
        // ignored.
        alertDialog.setCanceledOnTouchOutside(false);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed check rejects input like "   " (length 0 after trim) and sends
                // nothing; the untrimmed text is what gets sent below.
                if (et_reason.getText().toString().trim().length() <= 0) {
                    Snackbar.make(et_reason, "Please enter deactivate account reason.", Snackbar.LENGTH_LONG).show();
                } else {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The user id comes from the "_id" preference and the device token from
                        // the stored device id, so the user must have logged in on this device.
                        jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
                        jsonObject.put("reason", et_reason.getText().toString());
                        jsonObject.put("model", "user");
                        jsonObject.put("method", "deactivateAccount");
                        jsonObject.put("device_type", "Android");
                        jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON string passes through Utils.ParseData2Send before sending; a null
                    // result is ignored, leaving the dialog open with no message.
                    Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                        @Override
                        public void getData(String result) {
                            if (result != null) {
                                try {
                                    JSONObject data = new JSONObject(result);
                                    // A reply without "status" throws JSONException, which is only
                                    // printed, so the user sees nothing.
                                    String status = data.getString("status");

                                    JSONArray jsonArray_message = null;
                                    StringBuilder message = new StringBuilder();

                                    // Each element's "msg" is joined with newlines, e.g.
                                    // [{"msg":"Done"},{"msg":"Bye"}] becomes "Done\nBye\n".
                                    if (data.has("message")) {
                                        jsonArray_message = data.getJSONArray("message");
                                    }

                                    if (jsonArray_message != null) {
                                        for (int i = 0; i < jsonArray_message.length(); i++) {
                                            message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                        }
                                    }

                                    // Compared case-insensitively, so "SUCCESS" also counts.
                                    if (status.equalsIgnoreCase("success")) {
                                        // Both preference stores are emptied, which drops the
                                        // stored user id and login data.
                                        PreferenceUtils.clearAllPref(context);
                                        PreferenceUtils.clearAllPrefRemember(context);

                                        // The reason dialog is closed first so that only the
                                        // helper's dialog remains on screen.
                                        if (alertDialog != null && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }

                                        // Passes "Ok", LoginActivity.class and the joined server
                                        // message to Utils.showDialogWithCancelableFalse.
                                        Utils.showDialogWithCancelableFalse(getActivity(), "Ok", LoginActivity.class, message.toString(), "");

                                    } else {

                                        // On failure the reason dialog stays open so the user can
                                        // edit and retry; the Snackbar is anchored to a view
                                        // inside that dialog.
                                        Snackbar.make(btn_no, message, Snackbar.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as deactivation, with a different layout and no OpenSans typeface. The request
     * also carries "full_name", uses the key "delete_reason" and the method "deleteAccount".
     */
    private void customAlertDialogDeleteAccount() {
        final View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_delete_account_setting, null);
        Button btn_yes, btn_no;
        final EditText et_reason;
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        et_reason = (EditText) view.findViewById(R.id.et_reason);

        //init and value set
        TextView tv_Title_CustomTileBar = (TextView) view.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));

        dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setCancelable(true);

        alertDialog = dialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same blank-reason rule as deactivation: whitespace-only input sends nothing.
                if (et_reason.getText().toString().trim().length() <= 0) {
                    Snackbar.make(et_reason, "Please enter delete account reason.", Snackbar.LENGTH_LONG).show();
                } else {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
                        jsonObject.put("full_name", PreferenceUtils.getString(getActivity(), "full_name"));
                        jsonObject.put("delete_reason", et_reason.getText().toString());
                        jsonObject.put("model", "user");
                        jsonObject.put("method", "deleteAccount");
                        jsonObject.put("device_type", "Android");
                        jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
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

                                    // Success is again matched without regard to case.
                                    if (status.equalsIgnoreCase("success")) {
                                        PreferenceUtils.clearAllPref(context);
                                        PreferenceUtils.clearAllPrefRemember(context);

                                        // Starting LoginActivity and finishing the host means the
                                        // back key cannot return to the logged-out screen.
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();

                                        Snackbar.make(btn_no, message, Snackbar.LENGTH_LONG).show();
                                    } else {
                                        Snackbar.make(btn_no, message, Snackbar.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the shared toolbar: a fixed title, the drawer menu shown, and back,
        // search and profile image hidden.
        MainActivity.tv_title.setText("ACCOUNT SETTING");
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
    }
}
