/*
 * Loads the signed-in user's three notification flags (push, internal, email) from the server each
 * time the view is built, shows them on three switches, and sends the switch states back when the
 * save button is pressed. Both requests send a JSON body with the user id and device id read from
 * preferences, the model "notification" and a method name, through Utils.volleyStringRequst to the
 * URL in the string resources. Both replies are read the same way: a "status" string plus an
 * optional "message" array whose "msg" texts are joined one per line. A failed status shows those
 * texts in a dialog. A successful save replaces this screen with SettingFragment and shows a
 * toast. The host activity must be MainActivity, since onCreateView casts to it and onResume
 * adjusts its toolbar.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Switch;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingFragment extends Fragment {


    /**
     * The hosting activity, set in onCreateView; used for preferences, resources and the error
     * dialogs, which cast it to Activity.
     */
    private Context context;
    private Button btn_save;
    /**
     * These are the app's own Switch class. Loading sets them with setChecked, and saving reads
     * them with isCheck.
     */
    private Switch toggle_switch_push_notification, toggle_switch_internalNotification, toggle_switch_email_notification;
    private MainActivity drawerActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        // The cast fails unless the host is MainActivity. onResume and the save reply both rely on
        // this reference.
        drawerActivity = (MainActivity) getContext();
        context = getActivity();
        Utils.onBackPress(view, getActivity());
        btn_save = (Button)view.findViewById(R.id.btn_save);
        toggle_switch_push_notification = (Switch)view.findViewById(R.id.toggle_switch_push_notification);
        toggle_switch_internalNotification = (Switch)view.findViewById(R.id.toggle_switch_internalNotification);
        toggle_switch_email_notification = (Switch)view.findViewById(R.id.toggle_switch_email_notification);

        btn_save.setTypeface(Utils.getOpenSans(getContext()));

        // The request is sent on every onCreateView, so coming back to this screen puts the
        // server's values back on the switches.
        callgetMobileNotificationSettingAPI();

        setClickListener();

        return view;
    }

    /**
     * The save button is the only place that sends the switch states to the server.
     */
    private void setClickListener() {


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callsaveMobileNotificationSettingAPI();
            }
        });


    }

    /**
     * Reads the current flags. Only a "success" status with a "result" object changes the
     * switches.
     */
    private void callgetMobileNotificationSettingAPI() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "notification");
            jsonObject.put("method", "getMobileNotificationSetting");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String response) {
                // A null reply leaves the switches as they are.
                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        // getString throws when "status" is missing. The catch below then logs it,
                        // and nothing on screen changes.
                        String status = data.getString("status");
                        JSONObject result = null;
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        // Each entry's "msg" goes on its own line, so entries "a" and "b" give
                        // "a\nb\n". This text is shown only when the status is not success.
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg") + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            if (data.has("result")) {
                                result = data.getJSONObject("result");
                            }

                            // A key missing from "result" stays an empty string, and so turns its
                            // switch off.
                            String internal_notification = "";
                            String email_setting = "";
                            String push_setting = "";

                            // Without a "result" object, every switch keeps the state it had.
                            if (result != null) {

                                if (result.has("internal_notification")) {
                                    internal_notification = result.getString("internal_notification");
                                }

                                if (result.has("email_setting")) {
                                    email_setting = result.getString("email_setting");
                                }

                                if (result.has("push_setting")) {
                                    push_setting = result.getString("push_setting");
                                }

                                // Only the string "1" turns a switch on. "0", "true" or an absent
                                // value all turn it off.
                                if (push_setting.equalsIgnoreCase("1")) {
                                    toggle_switch_push_notification.setChecked(true);
                                } else {
                                    toggle_switch_push_notification.setChecked(false);
                                }

                                if (internal_notification.equalsIgnoreCase("1")) {
                                    toggle_switch_internalNotification.setChecked(true);
                                } else {
                                    toggle_switch_internalNotification.setChecked(false);
                                }


                                if (email_setting.equalsIgnoreCase("1")) {
                                    toggle_switch_email_notification.setChecked(true);
                                } else {
                                    toggle_switch_email_notification.setChecked(false);
                                }
                            }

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


    /**
     * Maps each switch to 1 when on and 0 when off. With only push on, the body carries
     * push_setting 1, internal_notification 0 and email_setting 0.
     */
    private void callsaveMobileNotificationSettingAPI() {

        int internal_notification, email_setting, push_setting;
        if (toggle_switch_internalNotification.isCheck()) {
            internal_notification = 1;
        } else {
            internal_notification = 0;
        }

        if (toggle_switch_email_notification.isCheck()) {
            email_setting = 1;
        } else {
            email_setting = 0;
        }

        if (toggle_switch_push_notification.isCheck()) {
            push_setting = 1;
        } else {
            push_setting = 0;
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "notification");
            jsonObject.put("method", "saveMobileNotificationSetting");

            // These are sent as JSON numbers, while the load side reads the same keys with
            // getString and compares them to "1".
            jsonObject.put("internal_notification", internal_notification);
            jsonObject.put("push_setting", push_setting);
            jsonObject.put("email_setting", email_setting);

            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String response) {
                // A reply that comes after the screen has been left is dropped.
                if (response != null && isAdded()) {
                    try {
                        JSONObject data = new JSONObject(response);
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
                            // On success the host replaces this screen with SettingFragment under
                            // the tag "SETTINGS" before the toast is shown.
                            drawerActivity.changeFragment(new SettingFragment(),"SETTINGS");
                            Toast.makeText(getContext(), "Your notificationtune settings are saved successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // On failure the joined server messages appear in a dialog, and the
                            // screen stays open.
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
        // The title and toolbar icons belong to MainActivity and are shared by its screens, so
        // they are reset here each time this screen resumes.
        super.onResume();

        MainActivity.tv_title.setText("NOTIFICATION SETTING");
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);

    }
}
