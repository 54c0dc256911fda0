/*
 * Shows one switch for the account's privacy state and sends each change to the server. The switch
 * starts from the "account_status" preference, where "1" means checked. Each toggle maps checked
 * to "1" and unchecked to "0" and calls callApi. callApi posts the changeAccountStatus request and
 * shows the server's messages in a Snackbar. onResume sets the host MainActivity's title and
 * toolbar icons.
 */
package com.raltavan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Switch;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrivacySettingFragment extends Fragment {
    private Context context;
    private MainActivity drawerActivity;
    private AlertDialog.Builder dialog = null;
    private AlertDialog alertDialog = null;
    private Switch toggle_switch_privacy;
    /**
     * Because this field is static, the last chosen value is shared by every instance of this
     * fragment. callApi receives the value as an argument and does not read this field.
     */
    private static String status = "0";

    public PrivacySettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_setting, container, false);
        context = getActivity();
        toggle_switch_privacy = (Switch) view.findViewById(R.id.toggle_switch_privacy);
        drawerActivity = (MainActivity) getContext();
        Utils.onBackPress(view, getActivity());

        // Any stored value other than "1", compared ignoring case, leaves the switch off.
        if(PreferenceUtils.getString(context,"account_status").equalsIgnoreCase("1")){
            toggle_switch_privacy.setChecked(true);
        }else {
            toggle_switch_privacy.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so the starting state is
        // applied before any onCheck handler exists.
        toggle_switch_privacy.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch v, boolean check) {
                if (check) {
                    status = "1";

                } else {
                    status = "0";
                }
                callApi(status);
            }
        });

        return view;
    }

    /**
     * private_status is final so that the reply callback can use it after the request is sent.
     */
    private void callApi(final String private_status) {
        Log.e("status : ", "status : " + private_status);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("account_status", private_status);
            jsonObject.put("model", "user");
            jsonObject.put("method", "changeAccountStatus");
            jsonObject.put("device_type","Android");
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context,"device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url),
                getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                    @Override
                    public void getData(String result) {
                        if (result != null) {
                            try {
                                JSONObject data = new JSONObject(result);
                                // This local status is the reply's outcome, not the static switch
                                // value. Both branches show the joined messages, and only success
                                // also calls PreferenceUtils.putString with the new value.
                                String status = data.getString("status");
                                JSONArray jsonArray_message= null;
                                StringBuilder message = new StringBuilder();
                                if(data.has("message")){
                                    jsonArray_message=data.getJSONArray("message");
                                }
                                if(jsonArray_message!=null){
                                    // Each "msg" is followed by a newline, so two messages show on
                                    // two lines.
                                    for(int i=0;i<jsonArray_message.length();i++){
                                        String msg= data.getJSONArray("message").getJSONObject(i).getString("msg");
                                        message.append(msg).append("\n");
                                    }
                                }
                                if (status.equalsIgnoreCase("success")) {
                                    PreferenceUtils.putString(context,private_status,"account_status");
                                    Snackbar.make(toggle_switch_privacy, message, Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(toggle_switch_privacy, message, Snackbar.LENGTH_LONG).show();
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
        //change title bar name
        MainActivity.tv_title.setText("PRIVACY SETTING");
        //show hide button
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        // The title and toolbar icons are reset on every resume because the activity's title bar
        // is shared by the screens that set it.
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
    }

}
