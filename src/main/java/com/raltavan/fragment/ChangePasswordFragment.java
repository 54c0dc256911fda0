/*
 * Shows a change-password form, checks the three fields on the device, and sends a changePassword
 * request to the app's API URL. onCreateView inflates the layout, binds the fields and wires the
 * button to onClick. onClick either shows the first validation error or builds the JSON body and
 * hands it to Utils.volleyStringRequst. The GetApiData callback turns the reply's "message" list
 * into text. On success it opens a dialog leading to the dashboard fragment; otherwise it shows a
 * Snackbar. onResume sets the host activity's title bar for this screen.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onCreateView and read in onResume, which the fragment lifecycle runs later, so it is
     * never read before it is assigned.
     */
    private MainActivity drawerActivity;



    //FindByid
    private EditText et_oldPassword, et_password, et_confirmPassword;

    //    UI
    private LinearLayout ll_main;

    // Button FindById
    private Button btn_changePassword;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // The cast throws ClassCastException unless the host activity is a MainActivity.
        drawerActivity = (MainActivity) getContext();

        // findById
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        et_oldPassword = (EditText) view.findViewById(R.id.et_oldePassword);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_confirmPassword = (EditText) view.findViewById(R.id.et_confirmPassword);

        et_oldPassword.setTypeface(Utils.getRegular(getContext()));
        et_password.setTypeface(Utils.getRegular(getContext()));
        et_confirmPassword.setTypeface(Utils.getRegular(getContext()));

        btn_changePassword = (Button) view.findViewById(R.id.btn_changePassword);
        // The fragment is the listener for the button, so onClick compares the clicked view
        // against btn_changePassword.
        btn_changePassword.setOnClickListener(this);

        // Handle Back press event
        Utils.onBackPress(view, getActivity());

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == btn_changePassword) {

            String old_pass = et_oldPassword.getText().toString();
            String new_pass = et_password.getText().toString();
            String confirm_pass = et_confirmPassword.getText().toString();

            // The checks form one else-if chain, so only the first failing rule is reported and
            // focused. For example, an old password of "abc" passes the empty check, then fails
            // the 6-character check (length 3).
            if (old_pass.length() <= 0) {

                et_oldPassword.requestFocus();
                Toast.makeText(getActivity(), "Please enter old password.", Toast.LENGTH_LONG).show();

            } else if (old_pass.length() < 6) {

                et_oldPassword.requestFocus();
                Toast.makeText(getActivity(), "Please enter minimum 6 characters long old password.", Toast.LENGTH_LONG).show();

            } else if (new_pass.length() <= 0) {

                et_password.requestFocus();
                Toast.makeText(getActivity(), "Please enter new password.", Toast.LENGTH_LONG).show();

            } else if (new_pass.length() < 6) {

                et_password.requestFocus();
                Toast.makeText(getActivity(), "Please enter minimum 6 characters long new password.", Toast.LENGTH_LONG).show();

            } else if (confirm_pass.length() <= 0) {

                et_confirmPassword.requestFocus();
                Toast.makeText(getActivity(), "Please enter confirm password.", Toast.LENGTH_LONG).show();

            } else if (!new_pass.equals(confirm_pass)) {

                et_confirmPassword.requestFocus();
                Toast.makeText(getActivity(), "Your password and confirm password doesn't match.", Toast.LENGTH_LONG).show();

            } else {

                // Make Json
                JSONObject jsonObject = new JSONObject();
                // The body carries the user id, all three passwords, and model/method keys that
                // select the server action, plus device info read from preferences.
                try {

                    // The user id is read from preferences under the key "_id".
                    jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
                    jsonObject.put("old_password", old_pass);
                    jsonObject.put("password", new_pass);
                    jsonObject.put("confirm_password", confirm_pass);
                    jsonObject.put("model", "user");
                    jsonObject.put("method", "changePassword");
                    jsonObject.put("device_type", "Android");
                    jsonObject.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));

                } catch (JSONException e) {
                    // If a put fails, the exception is only printed, and the partly built object
                    // is still sent below.
                    e.printStackTrace();
                }

                // The JSON text goes through Utils.ParseData2Send before it is posted to the URL
                // from the string resources; the reply comes back through getData.
                Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                    @Override
                    public void getData(String result) {

                        // A null result does nothing, so no message is shown.
                        if (result != null) {
                            try {

                                JSONObject data = new JSONObject(result);
                                // getString throws if "status" is missing. The catch below only
                                // prints that, and nothing is shown.
                                String status = data.getString("status");

                                JSONArray jsonArray_message = null;
                                StringBuilder message = new StringBuilder();

                                // Each "msg" in the "message" array is appended with a trailing
                                // newline. For example, [{"msg":"A"},{"msg":"B"}] gives "A\nB\n".
                                // With no "message" key the text stays empty.
                                if (data.has("message")) {
                                    jsonArray_message = data.getJSONArray("message");
                                }
                                if (jsonArray_message != null) {

                                    for (int i = 0; i < jsonArray_message.length(); i++) {
                                        message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                    }
                                }

                                if (status.equalsIgnoreCase("success")) {

                                    // On success the text is shown in a dialog that is given a new
                                    // DashBoradFragment and the tag "DASHBOARD".
                                    Utils.showDialogWithFragment((Activity) getContext(), message.toString(), new DashBoradFragment(), drawerActivity, "DASHBOARD");

                                } else {

                                    // On any other status the server text is shown in a Snackbar
                                    // anchored on the old-password field.
                                    Snackbar.make(et_oldPassword, message, Snackbar.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // tv_title is a static field on MainActivity and is used here without a null check. The
        // other views are instance fields of the host.
        MainActivity.tv_title.setText("CHANGE PASSWORD");

        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);

    }
}
